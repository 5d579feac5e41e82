/*
 * Variable-step loop: each next reads nanoTime, turns the time since the previous call into a
 * count of frames at the target fps, and passes it to the callback's variableStep with
 * interpolation 1. Rates are kept per nanosecond: fps as frames per nanosecond and timestep as
 * nanoseconds per update.
 */
package io.syremex.game.core;

public class VariableStep implements Loop{
	private static double ONE_SEC_IN_NANO_SECS = 1_000_000_000d;
			
	protected long last, current;
	protected GameLoop callback;
	
	@Override
	public final void set(GameLoop callback, int fps) {
		this.set(callback, fps, fps);
	}

	public double timestep;
	public double fps;
	float delta;
	
	VariableStep(){
		
	}

	public VariableStep(GameLoop callable, int fps) {
		this.set(callable, fps);
	}

	@Override
	public final void set(GameLoop callback, int ups, int fps) {
		this.callback = callback;
		this.set(fps, ups);
	}

	@Override
	public final int fps(){
		return (int)(fps * ONE_SEC_IN_NANO_SECS);
	}

	@Override
	public final int ups(){
		return (int)(ONE_SEC_IN_NANO_SECS / timestep);
	}

	@Override
	public final void set(int fps, int ups) {
		this.timestep = ONE_SEC_IN_NANO_SECS / ups;
		// Example: fps 60 is stored as 6e-8, so 16,666,667 ns elapsed gives a delta of about 1.0
		// frame.
		this.fps = fps / ONE_SEC_IN_NANO_SECS;

		// Restarting the clock keeps the first delta from including time spent before set.
		this.now();
	}
	
	@Override
	public void next(){
		current = java.lang.System.nanoTime();
		
		if(callback != null) {
			delta = (float)((double)(current - last) * fps);

			callback.variableStep(delta, 1);
		}
	    last = current;
	}

	@Override
	public final float delta(){
		return delta;
	}
	
	public void now(){
		last = java.lang.System.nanoTime();
	}

	@Override
	public final float interpolation() {
		return 0;
	}

}
