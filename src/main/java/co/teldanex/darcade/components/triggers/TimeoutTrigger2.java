/*
 * Uses the same timer scheme as TimeoutTrigger, but setTimeout runs at scene ready and on
 * non-persistent reset even when autoStart is false. In that case the timer is armed but not
 * ticked until performAction sets running. There is no trigger-on-start option, and
 * resetTimerOnReset re-arms the timer on every enable and reset whether or not it is running.
 */
package co.teldanex.darcade.components.triggers;

import io.syremex.game.util.Interval;
import io.syremex.game.util.LoopTask;
import io.syremex.game.util.Timer;
import io.syremex.xy.scene.components.ActionableComponent;

public class TimeoutTrigger2 extends ActionTrigger implements ActionableComponent
{
	private boolean running				= false;
	private int runsCounter				= 0;
	private LoopTask timer;
	
	public float timeout;
	public int runs						= -1; 
	public boolean fixedStep			= false;
	public boolean autoStart			= true;
	public boolean resetTimerOnReset	= false;

	@Override
	public void onSceneReady()
	{
		super.onSceneReady();
		
		// running only gates step and fixedStep; the timer is still built below, so performAction
		// just resets it.
		running = autoStart;
		setTimeout();
	}

	private void setTimeout()
	{
		if (!hasNode())
			return;
		
		int ups;
		
		if (fixedStep)
			ups = game().loop().ups();
		else
			ups = game().loop().fps();
		
		runsCounter = 0;

		// runs of zero or -1 both select the repeating Interval.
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
		if (resetTimerOnReset)
			setTimeout();
	}

	@Override
	public void onDisabled()
	{
		if (resetTimerOnReset)
			running = false;
	}

	@Override
	public void onSceneReset()
	{
		if (resetTimerOnReset)
		{
			setTimeout();
			return;
		}

		if (persistent)
			return;

		running = autoStart;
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
