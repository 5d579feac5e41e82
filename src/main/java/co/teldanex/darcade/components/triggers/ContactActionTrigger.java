/*
 * Fires up to two actionable targets from physics contacts on its node's body: one on collision
 * enter and one on collision exit, each receiving args. onInit resolves both targets and an
 * optional trigger fixture by hash string from the scene root. A missing target is marked as
 * already fired, so the checks below treat that side as done, and with neither target the node is
 * removed. With runOnce each side fires at most once until a non-persistent reset re-arms it. Once
 * both sides have fired under runOnce and persistent, the node removes itself.
 */
package co.teldanex.darcade.components.triggers;

import co.teldanex.darcade.framework.PhysicsUtils;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class ContactActionTrigger extends ComponentAdapter implements OnSceneResetListener
{
	/**
	 * Stays -1 when no trigger fixture node is found, so every contact on the body counts;
	 * otherwise only contacts whose myHash equals that node's hash count.
	 */
	private int triggerFixtureHash	= -1;

	private boolean onEnterFired	= false;
	private boolean onExitFired		= false;

	private ActionableComponent onEnterActionableComponent;
	private ActionableComponent onExitActionableComponent;

	public boolean	persistent		= true;
	public boolean	runOnce			= true;
	public boolean	alwaysVisible	= true;
	public String	triggerFixtureUUID;
	public String	onEnterActionable;
	public String	onExitActionable;
	public String	args;

	@Override
	public void onInit()
	{
		// Without a body there are no collisions, so the component is dropped at once.
		if (!node().hasBody())
		{
			node().destroyComponent();
			return;
		}

		// Opts the body into the collision callbacks that the enter and exit handlers below rely
		// on.
		node().bodyDef().receiveCollisions = true;

		// find trigger inside node hierarchy
		SceneNode triggerNode = scene().root().findByHashString(triggerFixtureUUID);
		if (triggerNode != null && triggerNode.fixtureDef() != null)
			triggerFixtureHash = triggerNode.hashCode();

		SceneNode onEnterNode = scene().root().findByHashString(onEnterActionable);
		SceneNode onExitNode = scene().root().findByHashString(onExitActionable);

		if (onEnterNode != null && onEnterNode.component() instanceof ActionableComponent)
			onEnterActionableComponent = (ActionableComponent) onEnterNode.component();
		else
			onEnterFired = true;

		if (onExitNode != null && onExitNode.component() instanceof ActionableComponent)
			onExitActionableComponent = (ActionableComponent) onExitNode.component();
		else
			onExitFired = true;

		// if none of the action components exist, we don't need this one
		if (onEnterFired && onExitFired)
		{
			Logger.error(getClass().getCanonicalName() + ": no action to trigger -> " + node());
			node().removeFromScene();
		}
	}

	@Override
	public void onSceneReset()
	{
		if (persistent)
			return;

		// Re-arms only the sides that have a target; a side without one stays marked fired, which
		// keeps the both-fired removal check in trigger working.
		onEnterFired = onEnterActionableComponent == null;
		onExitFired = onExitActionableComponent == null;
	}

	public void trigger(ActionableComponent component)
	{
		component.performAction(args);

		// Example: with both targets set, the first enter fires only the enter side, so removal
		// waits for the later exit.
		if (onEnterFired && onExitFired && runOnce && persistent)
			node().removeFromScene();
	}

	@Override
	public void onCollisionEnter(SceneNode other, int myHash, int otherHash, Contact contact,
			Fixture myFixture, Fixture otherFixture)
	{
		if ((onEnterFired && runOnce) || onEnterActionableComponent == null)
			return;

		// myHash identifies this body's fixture in the contact and is compared against the
		// resolved trigger fixture's hash.
		if (triggerFixtureHash == -1 || myHash == triggerFixtureHash)
		{
			onEnterFired = true;
			trigger(onEnterActionableComponent);
		}
	}

	@Override
	public void onCollisionExits(SceneNode other, int myHash, int otherHash, Contact contact,
			Fixture myFixture, Fixture otherFixture)
	{
		if ((onExitFired && runOnce) || onExitActionableComponent == null)
			return;

		if (triggerFixtureHash == -1 || myHash == triggerFixtureHash)
		{
			onExitFired = true;
			trigger(onExitActionableComponent);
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
