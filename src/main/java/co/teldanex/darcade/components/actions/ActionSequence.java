/*
 * Groups actionable components into an ordered list and runs them as one action. At ready time the
 * list is built in one of two ways: from the node's children when fromChildren is set, or
 * otherwise from up to five nodes looked up by hash string in the scene root. In both cases the
 * first two sources are required and the rest are optional. performAction walks the list in order
 * and stops at the first member that returns false, unless forcePropagation is set; stopAction
 * halts every member. Until onReady builds the list, both calls do nothing.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class ActionSequence extends ComponentAdapter implements ActionableComponent
{
	/**
	 * Null until onReady succeeds; both action methods treat null as an empty sequence.
	 */
	private Array<ActionableComponent> sequence;
	/**
	 * Hash strings of nodes, read only when fromChildren is false. first and second must resolve
	 * to actionable components; third to fifth are appended only when they do.
	 */
	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
	/**
	 * When true, a member returning false does not cut the sequence short.
	 */
	public boolean forcePropagation = true;
	public boolean fromChildren = true;
	
	@Override
	public void onInit() {
	}
	@Override
	public void onReady() 
	{
		if( fromChildren ) { fromChildren(); }
		else { fromAnywhere(); }		
	}
	
	private void fromChildren()
	{
		// Having fewer than two children removes the whole node from the scene, not just this
		// component.
		if( !node().hasChildren() || node().children().size() < 2 ) 
		{
			Logger.error( node() + ": no children or not enough." );
			node().removeFromScene();
			return;
		}
		SceneNode firstChild = node().children().get( 0 );
		SceneNode secondChild = node().children().get( 1 );
		// A non-actionable first or second child destroys only the component, and sequence stays
		// null.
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
		// Children after the second are optional and non-actionable ones are skipped, so five
		// children with a plain fourth one give a four-member sequence.
		for( int i = 2, l = node().children().size(); i < l; ++i )
		{
			SceneNode child = node().children().get( i );
			if( child.component() instanceof ActionableComponent )
			{
				sequence.add( (ActionableComponent)child.component() );
			}
		}
		sequence.shrink();
	}
	
	private void fromAnywhere()
	{
		SceneNode n1, n2;
		n1 = scene().root().findByHashString( first );
		n2 = scene().root().findByHashString( second );
		
		// A lookup that finds nothing counts the same as a node without an actionable component.
		boolean firstUnavailable = (n1 == null || (!(n1.component() instanceof ActionableComponent)));
		boolean secondUnavailable = (n2 == null || (!(n2.component() instanceof ActionableComponent)));
		if( firstUnavailable || secondUnavailable ) 
		{
			Logger.error( node() + ": no node is actionable." );
			node().destroyComponent();
			return;
		}
		
		sequence = new Array<ActionableComponent>( 5 );
		sequence.add( (ActionableComponent)n1.component() );
		sequence.add( (ActionableComponent)n2.component() );
		
		n1 = scene().root().findByHashString( third );
		n2 = scene().root().findByHashString( fourth );
		SceneNode n3 = scene().root().findByHashString( fifth );
		// Each optional node is added independently, so a missing third node does not stop the
		// fourth or fifth from joining.
		if( n1 != null && (n1.component() instanceof ActionableComponent) ) 
		{ sequence.add( (ActionableComponent)n1.component() ); }
		if( n2 != null && (n2.component() instanceof ActionableComponent) ) 
		{ sequence.add( (ActionableComponent)n2.component() ); }
		if( n3 != null && (n3.component() instanceof ActionableComponent) ) 
		{ sequence.add( (ActionableComponent)n3.component() ); }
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
		// The sequence always reports true, wherever the loop stopped.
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
