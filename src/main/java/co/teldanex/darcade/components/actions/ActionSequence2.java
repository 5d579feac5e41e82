/*
 * Runs the actionable components of the node's children, in child order, as one action. onReady
 * requires at least two children whose first two are actionable, then appends any later actionable
 * children. performAction calls each member in turn and stops at the first one returning false
 * unless forcePropagation is set; stopAction halts all members.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class ActionSequence2 extends ComponentAdapterExtended
implements ActionableComponent
{
	private Array<ActionableComponent> sequence;
	
	/**
	 * Off by default here, so a member returning false ends the run.
	 */
	public boolean forcePropagation = false;
	
	@Override
	public void onInit() {

	}

	@Override
	public void onReady() 
	{
		// Too few children removes the node from the scene. A non-actionable first or second child
		// only destroys the component and leaves sequence null.
		if( !node().hasChildren() || node().children().size() < 2 ) 
		{
			Logger.error( node() + ": no children or not enough." );
			node().removeFromScene();
			return;
		}
		
		SceneNode firstChild = node().children().get( 0 );
		SceneNode secondChild = node().children().get( 1 );
		
		boolean firstUnavailable = !( firstChild.component() instanceof ActionableComponent );
		boolean secondUnavailable = !( secondChild.component() instanceof ActionableComponent );
		if( firstUnavailable || secondUnavailable ) 
		{
			Logger.error( node() + ": no children is actionable." );
			node().destroyComponent();
			return;
		}
		
		sequence = new Array<ActionableComponent>( 5 );
		sequence.add( (ActionableComponent)firstChild.component() );
		sequence.add( (ActionableComponent)secondChild.component() );
		
		// Later children are optional; those without an actionable component are skipped.
		for( int i = 2, l = node().children().size(); i < l; ++i )
		{
			SceneNode child =
					node().children().get( i );
			if( child.component() instanceof ActionableComponent )
			{
				sequence.add( (ActionableComponent)child.component() );
			}
		}
		
		sequence.shrink();
	}
	
	@Override
	public final boolean performAction(Object args)
	{
		if( sequence == null ) { return true; }
		for( ActionableComponent a : sequence )
		{
			if( a.performAction( args ) ) { continue; } 
			else if( forcePropagation ) { continue; }
			else { break; }
		}
		// Reports true regardless of where the loop stopped.
		return true;
	}
	
	@Override
	public final void stopAction()
	{
		// Stopping halts each member of the sequence.
		if( sequence == null ) { return; }
		for( ActionableComponent a : sequence ) { a.stopAction(); }
	}
	
}
