/*
 * Process-wide singleton that drives Timer and Interval objects with a loop's delta. get creates
 * it, or if it exists, clears every task and takes the new loop's fps. The static factories
 * convert delays to step counts with that fps and register the task, and return null before get
 * has been called. next steps each timer, drops finished ones when autoremove is on, then steps
 * each interval.
 */
package io.syremex.game.util;

import io.syremex.collections.Array;
import io.syremex.collections.ArrayIterator;
import io.syremex.game.core.Loop;

public final class Timing implements LoopTask {

	private static Timing timing;
	
	private int 						fps;
	
	private final Array<Timer> 			timers;
	
	private final Array<Interval> 		loops;
	
	private boolean 				autoremove = true;
	private Timer					timer;
	/**
	 * The iterators are made once and reset on each next instead of being allocated per frame.
	 */
	private ArrayIterator<Timer> 	timer_it;

	private ArrayIterator<Interval> inter_it;
	
	private Timing(Loop loop){
		this.fps		= loop.fps();
		
		this.timers		= new Array<Timer>();
		this.loops	= new Array<Interval>();

		this.timer_it 	= this.timers.iterator();
		this.inter_it	= this.loops.iterator();
	}
	
	public final static Timing get(Loop loop){
		if(timing == null){
			timing = new Timing(loop);
		} else {
			// Reusing the singleton drops every pending timer and interval created under the
			// previous loop.
			cancelAll();
			
			timing.fps = loop.fps();
		}
		
		return timing;
		
	}

	public static void removeTimersWhenFinished(boolean b) {
		if(timing != null){
			timing.autoremove = b;
		}
	}
	
	@Override
	public final void next(float delta) {
		final float s 		= delta;
		
		if(!this.timers.isEmpty()){
			this.timer_it.reset();
			
			while(this.timer_it.hasNext()){
				this.timer 			= this.timer_it.next();
				
				this.timer.next(s);
				
				// Removal goes through the iterator so the list can shrink during the walk; with
				// autoremove off, finished timers stay but do nothing.
				if(this.autoremove && this.timer.finished()){
					this.timer_it.remove();
				}
				
			}
		}

		if(!this.loops.isEmpty()){
			this.inter_it.reset();
			
			while(this.inter_it.hasNext()){
				this.inter_it.next().next(s);
			}
			
		}
		
	}	
	
	public static void cancelAll() {
		if(timing == null) return;
		
		timing.timers.empty();
		timing.loops.empty();
	}
	
	public final static Interval interval(Runnable action, float delay){
		if(timing == null) return null;

		// Delay times fps gives a duration in steps, for example a delay of 0.5 at fps 60 becomes
		// 30.
		Interval loop = new Interval(action, delay, timing.fps);
		
		timing.loops.add(loop);
		
		return loop;
	}
	
	public final static Timer timer(Runnable action, float delay){
		if(timing == null) return null;

		Timer timer = new Timer(action, delay, timing.fps);
		
		timing.timers.add(timer);
		
		return timer;
	}

	public static void cancel(Interval interval) {
		interval.restart();
		
		timing.loops.remove(interval);
	}
	
	public static void cancel(Timer timer) {
		timer.reset();
		
		timing.timers.remove(timer);
	}
	
}
