/*
 * Disables a node when the action fires. The node is found by hash string, or is this component's
 * own node when the lookup fails. With enableOnInit, the node is enabled at scene ready and again
 * on each reset unless persistent. controlNode gates every enable and disable call.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class DisableNode extends ComponentAdapterExtended
	implements ActionableComponent, OnSceneReadyListener, OnSceneResetListener
{
	private SceneNode node;
	public String nodeId;
	public boolean persistent;
	public boolean enableOnInit;
	public boolean controlBody;
	public boolean controlNode;
	
	public DisableNode()
	{
		persistent = false;
		controlBody = true;
		controlNode = true;
	}

	@Override
	public void onSceneReady() 
	{ 
		// An unresolved nodeId makes the component act on its own node, whereas EnableNode removes
		// itself in that case.
		if( (node = scene().root().findByHashString( nodeId ) ) == null )
		{ node = node(); }
		if( enableOnInit && controlNode )
		{ node.enable(); }
	}

	@Override public void onSceneReset()
	{
		if( persistent ) { return; }
		if( enableOnInit && node != null && controlNode ) { node.enable(); }
	}

	@Override
	public boolean performAction( Object args ) 
	{
		// A node that is already disabled is left alone, so repeated triggers do nothing.
		if( controlNode && !node.isDisabled() ) { node.disable(); }
		return true;
	}

	@Override public void stopAction() { }
	
}
