/*
 * Callbacks a Loop drives: fixedStep once per fixed timestep, and variableStep once per frame with
 * a delta and an interpolation.
 */
package io.syremex.game.core;

public interface GameLoop {

	void fixedStep();

	void variableStep(float delta, double interpolation);
	
}
