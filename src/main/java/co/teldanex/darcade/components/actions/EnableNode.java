/*
 * Enables a node found by hash string when the action fires, and can keep it disabled until then.
 * With disableOnInit, the node is disabled at scene ready and again on every reset unless
 * persistent. controlNode gates all enable and disable calls.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class EnableNode extends ComponentAdapterExtended 
	implements ActionableComponent, OnSceneReadyListener, OnSceneResetListener
{
	public String nodeId;
	public boolean persistent;
	public boolean disableOnInit;
	public boolean controlBody;
	public boolean controlNode;
	
	public EnableNode() 
	{
		persistent = false;
		controlBody = true;
		controlNode = true;
	}
	
	private SceneNode node;
	
	@Override
	public void onSceneReady() 
	{
		// An unresolved nodeId removes this node from the scene rather than targeting it.
		if( (node = scene().root().findByHashString( nodeId )) == null )
		{ node().removeFromScene(); return; }
		if( disableOnInit && controlNode ) 
		{ node.disable(); }
	}
	
	@Override
	public void onSceneReset() 
	{
		if( persistent ) { return; }
		// Non-persistent resets put the node back into its disabled starting state.
		if( disableOnInit && controlNode )
		{ node.disable(); }
	}
	
	@Override
	public boolean performAction( Object args ) 
	{ 
		if( controlNode ) { node.enable(); }
		return true;
	}
	
	@Override public void stopAction() { }

}
