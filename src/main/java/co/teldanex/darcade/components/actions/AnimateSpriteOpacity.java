/*
 * Fades a sprite's alpha between 1 and 0 over a set duration and easing, as a triggerable action.
 * onSceneReady resolves the target node, which must have a sprite, along with the optional start
 * and finish actionables. It builds the ScalarAnimation and calls set, which restarts the
 * animation and may snap alpha to its starting value. step writes the animated alpha each frame
 * while running and fires the finish actionable at the end; performAction starts the fade and
 * stopAction pauses it.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.easing.Easing;
import io.syremex.xy.easing.ScalarAnimation;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeComponent;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class AnimateSpriteOpacity extends ComponentAdapterExtended
implements ActionableComponent, OnSceneReadyListener, OnSceneResetListener
{
	public String onStartActionable;
	public String onFinishActionable;
	public String node;
	public boolean autoStart;
	public boolean persistent;
	public boolean startVisible;
	public String function;
	public String ease;
	public float duration;
	public boolean override;
	public boolean reverseAnimationOnFinish;
	
	private SceneNode targetNode;
	private boolean running;
	private ScalarAnimation animation;
	private ActionableComponent 
		startActionable, finishActionable;
		
	public AnimateSpriteOpacity()
	{
		autoStart = false;
		persistent = true;
		startVisible = true;
		override = true;
		reverseAnimationOnFinish = false;
		function = "sine";
		ease = "in-out";
		duration = 1f;
		running = false;
	}

	@Override
	public void onSceneReady() 
	{
		findByHashString( scene().root(), node,
				n ->
		{ if( n.hasSprite() ) { targetNode = n; } });
		
		// A missing or sprite-less target removes this node from the scene.
		if( targetNode == null ) { node().removeFromScene(); return; }
		findByHashString( scene().root(), onStartActionable,
				n -> getComponent( n, SceneNodeComponent.class, 
						c -> startActionable = (ActionableComponent)c, null ), null );
		findByHashString( scene().root(), onFinishActionable,
				n -> getComponent( n, SceneNodeComponent.class, 
						c -> finishActionable = (ActionableComponent)c, null ), null );
		
		// Runs from 1 to 0 at the loop's frame rate; this is a fade-out unless reversed below.
		animation = new ScalarAnimation( 1f, 0f, duration, game().loop().fps(), 
				Easing.getModFromString( ease ), Easing.getFunctionFromString( function ) );
		// Reversing makes the fade go from invisible to visible.
		if( !startVisible ) { animation.reverse(); }
		
		set();
	}
	
	private void set()
	{
		running = autoStart;
		animation.reset();
		// Alpha is forced to the start value only when override is set and the animation does not
		// reverse itself on finish.
		if( override && !reverseAnimationOnFinish )
		{
			if( startVisible ) { targetNode.sprite().color.a = 1f; }
				else { targetNode.sprite().color.a = 0f; }
		}
		if( running && startActionable != null ) { startActionable.performAction(); }
	}

	@Override
	public void onSceneReset()
	{
		if( persistent ) { return; }
		set();
	}

	@Override
	public void step( float dt ) 
	{
		if( !running ) { return; }
		
		targetNode.sprite().color.a = animation.update( dt );
		
		if( animation.finished() )
		{
			// After a persistent fade on another node, this controller node removes itself from
			// the scene.
			if( persistent && !targetNode.equals( node() ) ) { node().removeFromScene(); }
			if( finishActionable != null ) { finishActionable.performAction(); }
			running = false;
			// Reversing here makes the next trigger play the opposite fade.
			if( reverseAnimationOnFinish ) { animation.reverse(); }
		}
	}

	@Override
	public boolean performAction( Object args ) 
	{
		// A fade that is already running ignores repeated triggers.
		if( running ) { return true; }
		// Non-persistent fades restart via set, which already fires startActionable when autoStart
		// makes it run; the !running check prevents a second call.
		if( !persistent ) { set(); }
		if( !running && startActionable != null ) { startActionable.performAction(); }
		running = true;
		return true;
	}

	@Override
	public void stopAction() 
	{
		running = false;
	}
	
}
