/*
 * Repeating task: time advances by each step, and action runs whenever time reaches duration
 * (delay × fps). The overshoot carries into the next cycle. Starting at -1 delays the first run by
 * one step compared with after restart.
 */
package io.syremex.game.util;

public class Interval implements LoopTask{
	
	private float time 		= -1;
	private float duration;
		
	private Runnable action;
	
	public Interval(Runnable action, float delay, int fps){
		this.action			= action;
		
		this.duration	= delay * fps;
	}
	
	void set(long delay, int fps){
		this.duration	= delay * fps;
	}
	
	public final void restart(){
		time				= 0;
	}
	
	public final boolean started(){
		return time != -1;
	}
	
	public final void next(){
		this.next(1);
	}
	
	@Override
	public final void next(float step){
		time += step;
		
		if(time >= duration){
			time -= duration;
			action.run();
		}
	}
}
