/*
 * Resolves one ActionableComponent at ready time, from the first child when fromChildren is set or
 * else by hash string from the scene root, and calls its stopAction whenever it is triggered or
 * performed. If no target is found, the node's component is destroyed.
 */
package co.teldanex.darcade.components.triggers;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class StopActionTrigger extends ComponentAdapterExtended implements ActionableComponent 
{
	private ActionableComponent component;
	
	public String	actionable;
	public String	args				= null;
	public boolean	fromChildren		= false;
	public boolean  persistent			= true;

	public StopActionTrigger()
	{
		super();
	}
	
	@Override
	public void onReady()
	{
		// take the actionable from the first child
		if (fromChildren && node().hasChildren())
		{
			SceneNode child = node().children().first();
			if (child.component() instanceof ActionableComponent)
				component = (ActionableComponent) child.component();
		}

		// A child-derived target skips the lookup; otherwise a failed lookup destroys this
		// component.
		if (component != null)
			return;

		SceneNode targetNode = scene().root().findByHashString(actionable);
		if (targetNode != null && targetNode.component() instanceof ActionableComponent)
			component = (ActionableComponent) targetNode.component();
		else
			node().destroyComponent();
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
		
		// args is not forwarded, since stopAction takes none.
		component.stopAction();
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
