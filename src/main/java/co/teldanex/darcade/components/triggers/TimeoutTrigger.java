/*
 * Extends ActionTrigger to fire its target from a timer ticked by step or fixedStep. With runs
 * above zero, a Timer fires that many times and re-arms itself after each fire; otherwise an
 * Interval fires repeatedly. performAction starts or restarts the timer and stopAction halts
 * ticking. restartOnReset ties restarts to enable events and stops the timer on disable.
 */
package co.teldanex.darcade.components.triggers;

import io.syremex.game.util.Interval;
import io.syremex.game.util.LoopTask;
import io.syremex.game.util.Timer;
import io.syremex.xy.scene.components.ActionableComponent;

public class TimeoutTrigger extends ActionTrigger implements ActionableComponent
{
	private boolean running				= false;
	private int runsCounter				= 0;
	private LoopTask timer;
	
	public float timeout;
	public int runs						= -1; 
	public boolean fixedStep			= false;
	public boolean autoStart			= true;
	public boolean restartOnReset		= false;
	public boolean triggerOnStart 		= false;

	@Override
	public void onSceneReady()
	{
		super.onSceneReady();
		
		// Assignment, not comparison: running takes autoStart's value, and the timer is set only
		// when it is true.
		if (running = autoStart)
			setTimeout();
	}

	private void setTimeout()
	{
		if (!hasNode())
			return;

		if (triggerOnStart && node().isEnabled())
			trigger();

		int ups;
		
		// Matches the rate of whichever loop ticks the timer: the fixed-update rate with
		// fixedStep, the frame rate otherwise.
		if (fixedStep)
			ups = game().loop().ups();
		else
			ups = game().loop().fps();
		
		runsCounter = 0;

		if (runs > 0)
		{
			if (timer == null)
				timer = new Timer(() -> { trigger(); if(++runsCounter < runs) ((Timer) timer).reset(); }, timeout, ups);
			else
				((Timer) timer).reset();
		}
		else
		{
			if (timer == null)
				timer = new Interval(this::trigger, timeout, ups);
			else
				((Interval) timer).restart();
		}
	}
	
	@Override
	public void onEnabled()
	{
		if (restartOnReset && running)
			setTimeout();
	}

	@Override
	public void onDisabled()
	{
		if (restartOnReset)
			running = false;
	}

	@Override
	public void onSceneReset()
	{
		if (restartOnReset)
		{
			if (running)
				setTimeout();
			
			return;
		}

		if (persistent)
			return;

		if (running = autoStart)
			setTimeout();
	}

	@Override
	public void fixedStep()
	{
		if (!running || !fixedStep)
			return;

		timer.next(scene().fixedStepScale());
	}

	@Override
	public void step(float scale)
	{
		if (!running || fixedStep)
			return;

		timer.next(scale);
	}

	@Override
	public boolean performAction(Object args)
	{
		running = true;
		setTimeout();

		return true;
	}

	@Override
	public void stopAction()
	{
		running = false;
	}
}
