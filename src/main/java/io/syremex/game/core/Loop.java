/*
 * Contract for a frame loop: next advances one frame, the set overloads configure rates and
 * callback, and now resets the clock.
 */
package io.syremex.game.core;

public interface Loop {

	public void next();
	
	public void set(int fps, int ups);

	public void now();

	public int fps();
	public int ups();

	public void set(GameLoop callback, int ups, int fps);

	public void set(GameLoop callback, int fps);

	public float delta();
	
	float interpolation();

}
