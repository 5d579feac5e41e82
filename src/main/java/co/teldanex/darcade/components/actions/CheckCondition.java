/*
 * Exposes a Return<Boolean> component found on another node as an action whose result is the
 * condition's current value. Inside an ActionSequence, a false result stops the remaining members.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.lang.interfaces.Return;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class CheckCondition extends ComponentAdapter
	implements ActionableComponent
{
	public String nodeId;
	public boolean fromChild;
	
	private Return<Boolean> condition;
	
	@Override
	public void onInit() 
	{
		SceneNode n = null;
		// When fromChild is set, the first child is tried first; nodeId is the fallback when that
		// yields nothing.
		if( fromChild && node().hasChildren() )
		{ n = node().children().first(); }
		
		if( n == null ) 
		{ n = scene().root().findByHashString( nodeId ); }
		
		// Without a Return component the component is destroyed, and condition stays null.
		if( n != null && n.component() instanceof Return )
		{ condition = (Return<Boolean>)n.component(); }
		else { node().destroyComponent(); }
	}

	@Override
	public boolean performAction(Object args) 
	{ 
		return condition.get().booleanValue(); 
	}

	@Override
	public void stopAction() { }

}
