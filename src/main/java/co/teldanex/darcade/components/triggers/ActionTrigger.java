/*
 * Resolves one ActionableComponent when the scene is ready and forwards args to its performAction
 * whenever trigger runs. The target comes from the first child when fromChildren is set, otherwise
 * from a hash-string lookup from the scene root; if neither finds one, the node's component is
 * destroyed. Because it is itself actionable, other components can fire it through performAction.
 * The triggered flag lets a persistent instance skip reset-time firing once it has fired, while
 * autoTrigger fires on ready and on each reset.
 */
package co.teldanex.darcade.components.triggers;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class ActionTrigger extends ComponentAdapterExtended implements ActionableComponent,
		OnSceneReadyListener, OnSceneResetListener
{
	private ActionableComponent component;
	/**
	 * Set only by trigger, and only when a target exists; onSceneReset reads it to suppress
	 * refiring of persistent instances.
	 */
	private boolean triggered;
		
	public String	actionable;
	public String	args				= null;
	public boolean	fromChildren		= false;
	public boolean  persistent			= true;
	public boolean  autoTrigger			= false;
	public boolean  triggerOnReset 		= false;

	public ActionTrigger()
	{
		super();
	}
	
	@Override
	public void onSceneReady()
	{
		// take the actionable from the first child
		if (fromChildren && node().hasChildren())
		{
			SceneNode child = node().children().first();
			if (child.component() instanceof ActionableComponent)
				component = (ActionableComponent) child.component();
		}

		// A child-derived target wins, and the hash-string lookup below is skipped entirely.
		if (component != null)
		{
			if (autoTrigger)
				trigger();
			return;
		}

		SceneNode targetNode = scene().root().findByHashString(actionable);
		if (targetNode != null && targetNode.component() instanceof ActionableComponent)
		{
			component = (ActionableComponent) targetNode.component();
			if (autoTrigger)
				trigger();
		}
		else
			node().destroyComponent();
	}
	
	@Override
	public void onSceneReset()
	{
		// Example: persistent and already fired returns here even with autoTrigger set; a
		// non-persistent instance fires again on every reset.
		if (persistent && triggered)
			return;		
		
		if (triggerOnReset || autoTrigger)
			trigger();
	}
	
	@Override
	public void onDestroyed()
	{
		component = null;
	}
	
	public void trigger()
	{
		if (component == null)
			return;
		
		triggered = true;		
		component.performAction(args);
	}
	
	protected final ActionableComponent actionableComponent()
	{
		return component;
	}
	
	@Override
	public boolean performAction(Object args)
	{
		trigger();
		
		return true;
	}

	@Override
	public void stopAction()
	{
		;
	}
}
