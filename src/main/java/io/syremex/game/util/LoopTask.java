/*
 * A task advanced once per frame by a delta.
 */
package io.syremex.game.util;

public interface LoopTask {
	
	void next(float delta);
	
}
