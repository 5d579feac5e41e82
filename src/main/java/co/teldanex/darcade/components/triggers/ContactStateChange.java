/*
 * Enables a target node while this node's body has counted contacts and disables it again when
 * they end, acting as a physics-driven switch. onSceneReady resolves an optional trigger fixture
 * and the target by hash string, and removes the node if the target is absent. The contacts
 * counter tracks overlapping enters, so the target is disabled only when the last counted contact
 * exits. startDisabled defers the initial disable to the next fixedStep through shouldDisable, and
 * even then it disables only if the body reports no contacts.
 */
package co.teldanex.darcade.components.triggers;

import co.teldanex.darcade.framework.PhysicsUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.drawing.Shaper;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;

public class ContactStateChange extends ComponentAdapterExtended implements OnSceneReadyListener,
		OnSceneResetListener
{
	private int triggerFixtureHash	= -1;
	/**
	 * Incremented on each counted enter and decremented on each counted exit; for example, two
	 * enters then one exit leaves 1, so the target stays enabled.
	 */
	private int contacts			= 0;
	
	private boolean onEnterFired	= false;
	private boolean onExitFired		= false;
	private boolean shouldDisable	= false;
	
	private SceneNode targetNode;

	public boolean	persistent		= true;
	public boolean	runOnce			= true;
	public boolean	alwaysVisible	= true;
	public boolean	startDisabled	= true;
	public String	triggerFixtureUUID;
	public String	node;
	public String	args;

	@Override
	public void onSceneReady()
	{
		if (!node().hasBody() || node().isDisabled())
		{
			node().destroyComponent();
			return;
		}

		node().bodyDef().receiveCollisions = true;

		// find trigger inside node hierarchy
		SceneNode triggerNode = scene().root().findByHashString(triggerFixtureUUID);
		if (triggerNode != null && triggerNode.fixtureDef() != null)
			triggerFixtureHash = triggerNode.hashCode();

		targetNode = scene().root().findByHashString(node);
		
		if (targetNode == null)
		{
			node().removeFromScene();
			return;
		}
		
		// Disabling waits for fixedStep, where disableIfThereAreNoContacts checks the body's
		// contacts first.
		shouldDisable = startDisabled;
	}
	
	private void disableIfThereAreNoContacts()
	{
		if (targetNode.isEnabled() && !node().body().hasContacts())
			targetNode.disable();
	}

	@Override
	public void fixedStep()
	{
		if (!shouldDisable)
			return;

		// Cleared before the check so each request disables at most once.
		shouldDisable = false;
		disableIfThereAreNoContacts();
	}
	
	@Override
	public void onSceneReset()
	{
		if (persistent)
			return;

		onEnterFired = false;
		onExitFired = false;
		
		// Re-queues the deferred disable only when the target was left enabled.
		if (startDisabled && targetNode.isEnabled())
			shouldDisable = true;
	}
	
	@Override
	public void onCollisionEnter(SceneNode other, int myHash, int otherHash, Contact contact,
			Fixture myFixture, Fixture otherFixture)
	{
		if ((onEnterFired && runOnce) || targetNode == null)
			return;

		if (triggerFixtureHash == -1 || myHash == triggerFixtureHash)
		{
			onEnterFired = true;
			targetNode.enable();
			++contacts;

			if (onExitFired && runOnce && persistent)
				node().removeFromScene();
		}
	}

	@Override
	public void onCollisionExits(SceneNode other, int myHash, int otherHash, Contact contact,
			Fixture myFixture, Fixture otherFixture)
	{
		if (onExitFired && runOnce)
			return;

		if (triggerFixtureHash == -1 || myHash == triggerFixtureHash)
		{
			onExitFired = true;

			--contacts;
			// Other counted contacts remain, so the target stays enabled.
			if (0 < contacts)
				return;

			targetNode.disable();

			if (onEnterFired && runOnce && persistent)
				node().removeFromScene();
		}
	}

	// editor
	@Override
	public void draw(Shaper shaper, float[] parentWorldTransform, SceneNode target)
	{
		if (node().hasBody() && (node().equals(target) || alwaysVisible))
		{
			PhysicsUtils.BodyDrawing.setParentColor(255, 255, 0, 0.05f);
			PhysicsUtils.BodyDrawing.draw(shaper, node(), false);
		}
	}
}
