/*
 * Moves a target node through a series of stop transforms, driving an Animator that eases between
 * consecutive stops. onReady resolves the target (this node, or the node named by targetNode),
 * collects the stops and optionally copies the current transform as the first stop. It then
 * removes the stop nodes from the scene and wires the start and finish actionables. Each step or
 * fixedStep advances the animator, whose callback writes interpolated values either into a bound
 * transform (stepUpdate) or into the physics body (fixedUpdate). performAction and stopAction
 * toggle isRunning, and draw renders the stop path as lines.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.darcade.framework.Animator;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class Animate extends ComponentAdapterExtended
implements ActionableComponent, OnSceneResetListener
{
	
	public String function;
	public String ease;
	public float duration;
	public boolean firstStopFromNode;
	public boolean persistent;
	public boolean resetAnimationOnStart;
	public boolean reverseAnimationOnFinish;
	public boolean updatePhysics;
	public boolean spritesOnly;
	public String onStartActionable;
	public String onFinishActionable;
	public int runs;
	public boolean random;
	public boolean backAndForth;
	public String targetNode;
	public boolean inverted;
	public boolean autoStart;
	public boolean interpolate;
	public String listNodeName;
	
	/**
	 * Gates step and fixedStep. It is set from autoStart at ready and on reset, becomes true after
	 * performAction and false after stopAction.
	 */
	private boolean isRunning;
	/**
	 * Makes fixedUpdate call target.last() once after a reset.
	 */
	private boolean isFirstFrame;
	
	public Animate()
	{
		listNodeName = "stops";
		function = "sine";
		ease = "in-out";
		firstStopFromNode = true;
		persistent = true;
		resetAnimationOnStart = true;
		reverseAnimationOnFinish = false;
		updatePhysics = false;
		spritesOnly = true;
		duration = 1f;
		runs = -1;
		random = false;
		backAndForth = false;
		inverted = false;
		autoStart = true;
		interpolate = true;
		isRunning = false;
		isFirstFrame = true;
	}

	private Animator<Transform> animator;
	private SceneNode target, stops;
	/**
	 * The transform that stepUpdate writes into directly: the target sprite's transform or the
	 * target's local transform. It is left unset on the physics path, where fixedUpdate moves the
	 * body instead.
	 */
	private Transform nodeTransform;

	@Override
	public void onReady() 
	{
		// Without children there are no stops, so the component is destroyed.
		if( !hasChildren() ) { node().destroyComponent(); return; }
		target = node();
		// target stays this node unless targetNode resolves to a node.
		findByHashString( scene().root(), targetNode,
				n -> target = n, null );
		stops = node(); 
		if( !spritesOnly )
		{
			stops = node().findByName( listNodeName );
			if( stops == null || !stops.hasChildren() ) 
			{ node().destroyComponent(); return; }
		}
		
		// Sprite mode and physics mode exclude each other, and sprite mode wins.
		if( updatePhysics && spritesOnly ) { updatePhysics = false; }
		
		Array<Transform> stopsGlobalTransforms = 
				new Array<Transform>( stops.children().size() );
		// Branch order matters. With firstStopFromNode, the target's current transform is copied
		// as stop zero, taken from the sprite, the global transform (physics) or the local
		// transform. Without it, only nodeTransform is bound.
		if( firstStopFromNode && spritesOnly ) 
		{ 
			nodeTransform = target.sprite().transform;
			stopsGlobalTransforms.add( new Transform( nodeTransform ) );
		}
		else
		if( firstStopFromNode && updatePhysics ) 
		{
			stopsGlobalTransforms.add( new Transform( target.globalTransform() ) );
		}
		else
		if( firstStopFromNode ) 
		{ 
			nodeTransform = target.localTransform();
			stopsGlobalTransforms.add( new Transform( nodeTransform ) );
		}
		else
		if( spritesOnly ) 
		{ 
			if( target == null ) 
			{ 
				Logger.error( "No target specified... ( spritesOnly checked? )" );
				node().removeFromScene();
				return; 
			}
			nodeTransform = target.sprite().transform;
		}
		else if( !updatePhysics )
		{
			nodeTransform = target.localTransform();
		}
		
		if( spritesOnly )
		{
			// Stop scales are divided by the target's local scale; for example, a stop scale of 2
			// on a target scaled 4 gives 0.5.
			Vector targetScale = target.localTransform().s;
			
			for( SceneNode n : stops.children() )
			{
				Transform l = new Transform( n.localTransform() );
				l.s.x /= targetScale.x; 
				l.s.y /= targetScale.y;
				stopsGlobalTransforms.add( l );
				// Each stop child is removed from the scene once copied.
				scene().removeNode( n );
			}
		}
		else
		{
			for( SceneNode n : stops.children() )
			{
				Transform t = new Transform( n.globalTransform() );
				// Outside physics, the global stop is converted into the target parent's local
				// space because stepUpdate writes local values; physics keeps the global values it
				// passes to the body.
				if( !updatePhysics )
				{ target.parent().toLocalTransform( t, t ); }
				stopsGlobalTransforms.add( t );
			}
			
			scene().removeNode( stops );
			if( node().equals( stops ) ) { }
			else { scene().removeNode( stops ); }
		}
		
		Animator.AnimationSettings as = new Animator.AnimationSettings();
		as.setFunction( Easing.getFunctionFromString( function ) );
		as.setMod( Easing.getModFromString( ease ) );
		as.setDuration( duration );
		as.setRuns( runs );
		// The frame rate matches whichever loop advances the animator: the update rate for
		// fixedStep, the frame rate for step.
		as.setFrameRate( updatePhysics ? game().loop().ups() : game().loop().fps() );
		as.setBackAndForth( backAndForth );
		as.setInterpolate( interpolate );
		as.setRandom( random );
		as.setInverted( inverted );
		
		Animator.AnimationUpdateCallback<Transform> u = null;
		if( updatePhysics ) { u = (v1, v2, f) -> fixedUpdate( v1, v2, f ); }
			else { u = (v1, v2, f) -> stepUpdate( v1, v2, f ); }
		animator = new Animator<Transform>( as, stopsGlobalTransforms, u );
		
		SceneNode onStartNode =
				scene().root().findByHashString( onStartActionable );
		SceneNode onFinishNode =
				scene().root().findByHashString( onFinishActionable );
		
		// Listeners are attached only when the hash string resolves to an actionable component;
		// otherwise nothing fires.
		if( onStartNode != null && onStartNode.component() 
				instanceof ActionableComponent )
		{
			final ActionableComponent startActionable =
					(ActionableComponent)onStartNode.component();
			animator.onStartListener( () -> startActionable.performAction() );
		}
		
		if( onFinishNode != null && onFinishNode.component() 
				instanceof ActionableComponent )
		{
			final ActionableComponent finishActionable = 
					(ActionableComponent)onFinishNode.component();
			animator.onFinishListener( () -> 
			{ if( reverseAnimationOnFinish ) { animator.invert(); }
				finishActionable.performAction(); } );
		}
		
		isRunning = autoStart;
	}
	
	private void stepUpdate( Transform start, Transform end, float factor )
	{
		// Linear blend of position, scale and angle between two stops; for example, factor 0.25
		// from x=0 to x=8 gives x=2.
		nodeTransform.p.x = start.p.x + (end.p.x - start.p.x) * factor;
		nodeTransform.p.y = start.p.y + (end.p.y - start.p.y) * factor;
		nodeTransform.s.x = start.s.x + (end.s.x - start.s.x) * factor;
		nodeTransform.s.y = start.s.y + (end.s.y - start.s.y) * factor;
		nodeTransform.a = start.a + (end.a - start.a) * factor;
	}
	
	private void fixedUpdate( Transform start, Transform end, float factor )
	{
		float x = start.p.x + (end.p.x - start.p.x) * factor;
		float y = start.p.y + (end.p.y - start.p.y) * factor;
		float a = start.a + (end.a - start.a) * factor;
		
		// Only position and angle reach the body; stop scale is ignored on the physics path.
		target.body().setTransform( x, y, a );
		
		// target.last() runs on every frame when interpolation is off, and on the first frame
		// after each reset.
		if( !interpolate ) { target.last(); }
		
		if( isFirstFrame ) { target.last(); isFirstFrame = false; } 
	}
	
	@Override
	public void onSceneReset()
	{
		// Persistent animations keep their progress and run state across scene resets.
		if( persistent ) { return; }
		isFirstFrame = true;
		animator.reset();
		isRunning = autoStart;
	}

	@Override
	public final void step( float dt ) 
	{
		if( !updatePhysics && isRunning ) { animator.step( dt ); } 
	}

	@Override
	public final void fixedStep() 
	{
		// fixedStepScale is passed as the time step in place of a frame delta.
		if( updatePhysics && isRunning )
		{ animator.step( scene().fixedStepScale() ); } 
	}
	
	public Animator<Transform> animator() { return animator; }
	
	@Override
	public boolean performAction( Object args )
	{
		// A finished animation with reverseAnimationOnFinish is inverted before the reset below,
		// so it restarts in the opposite direction.
		if( animator.isFinished() && reverseAnimationOnFinish )
		{
			animator.invert();
		}
		// Without resetAnimationOnStart, an unfinished animation resumes from where stopAction
		// left it.
		if( resetAnimationOnStart || animator.isFinished() )
		{
			isFirstFrame = true;
			animator.reset();
			
		}
		isRunning = true;
		return true;
	}
	
	@Override
	public void stopAction()
	{
		isRunning = false;
	}

	@Override
	public void onSceneChange() 
	{
		target = node();
		findByHashString( scene().root(), targetNode, 
				n -> target = n, null );
		// Recomputes target and stops for draw; in sprite mode the target itself holds the stops.
		if( spritesOnly ) { stops = target; }
		else { stops = node().findByName( listNodeName ); }
	}
	
	@Override
	public void draw( Shaper shaper, float[] projection, SceneNode n )
	{
		// Nothing is drawn once the stops are gone or empty.
		if( stops == null || !stops.hasChildren() ) { return; }
		
		// The path is drawn brightly when the node passed in is the target, and faintly otherwise.
		if( n == target ) { shaper.color( 10, 255, 10, 0.8f ); }
			else { shaper.color( 10, 255, 10, 0.1f ); }
		// The path runs from the target's position through each stop in child order.
		Vector previous = target.globalTransform().p;
		for( SceneNode child : stops.children() )
		{
			shaper.line( previous, child.globalTransform().p );
			previous = child.globalTransform().p;
		}
		shaper.draw( projection );
		
	}
}
