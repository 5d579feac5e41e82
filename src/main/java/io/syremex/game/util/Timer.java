/*
 * One-shot task: time advances by each delta until it reaches duration (delay × fps). Time then
 * becomes -1 and action runs once. Later steps do nothing until reset sets time back to 0.
 */
package io.syremex.game.util;

public class Timer implements LoopTask {

	private Runnable action;

	private float 		duration;
	private float 		time;
	
	public Timer(Runnable action, float delay, int fps){
		this.action			= action;
		
		this.duration	= delay * fps;
		this.time 		= 0;
		
	}
	
	void set(long delay, int fps){
		this.duration	= delay * fps;
	}
	
	public final void reset(){
		time 				= 0;
	}
	
	public final boolean finished(){
		return time == -1 | time >= duration;
	}
	
	public final void next(){
		this.next(1);
	}
		
	@Override
	public final void next(float delta) {
		if(time != -1 ) {
			time += delta;
			
			if(time >= duration){
				time = -1;
				action.run(); 
			}
			
		}
	}
}
