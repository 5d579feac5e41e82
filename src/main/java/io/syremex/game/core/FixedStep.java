/*
 * Fixed-timestep loop: elapsed nanoseconds accumulate, fixedStep runs once per whole timestep,
 * then variableStep receives the frame delta and the leftover fraction of a timestep as
 * interpolation.
 */
package io.syremex.game.core;

public class FixedStep extends VariableStep {

	private double accumulator;
	private long end;
	public double interpolation;

	public FixedStep(GameLoop callable, int fps, int ups) {
		this.set(callable, ups, fps);
	}
	
	@Override
	public void next() {	
		this.current = java.lang.System.nanoTime();
		
		this.accumulator += this.current - this.last;	// time passed		
		this.last = this.current;
		
		// Example: ups 60 gives a timestep of about 16.67 ms; 40 ms accumulated runs two fixed
		// steps and leaves about 6.67 ms, so interpolation is about 0.4.
		for(;this.accumulator >= this.timestep; this.accumulator -= this.timestep){
			callback.fixedStep();
		}
		
		this.interpolation = this.accumulator / this.timestep;
		this.delta = (float)((double)(this.current - this.end) * fps);

		callback.variableStep(this.delta, this.interpolation);
	    
	    end = last;
	}
	
	@Override
	public void now(){
		super.now();
		// Setting end to the fresh clock and zeroing the accumulator keeps the first frame after a
		// reset from getting a stale delta or a burst of fixed steps.
		end = last;
		accumulator = 0;
	}

}
