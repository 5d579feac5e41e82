/*
 * Switches a fixture between sensor and solid when performed. The target node either owns a body
 * or is a child of a node that does. Its fixture is fetched from that body using the target node's
 * hashCode. setInverseOnInit gives the opposite sensor state at init and on every non-persistent
 * scene reset. performAction then applies the sensor flag.
 */
package co.teldanex.darcade.components.physics;

import org.jbox2d.dynamics.Fixture;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetSensor extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {

    /**
     * Target node whose fixture is switched; set once in onInit.
     */
    private SceneNode node;
    /**
     * Cached fixture, refetched in onBodyCreated, and null-checked before each use after init.
     */
    private Fixture fixture;

    public String nodeId;
    public boolean persistent = false;
    public boolean setInverseOnInit = false;
    public boolean sensor = true;

    @Override
    public void onInit() {
        // The search starts at this node itself before falling back to the scene root.
        node = node().findByHashString(nodeId);

        if (node == null) {
            node = scene().root().findByHashString(nodeId);
        }

        // Accepts a node with its own body, or one whose parent has a body, because a child node
        // can describe one fixture of its parent's body.
        if (node == null || !(node.hasBody() || node.hasParent() && node.parent().hasBody())) {
            node().removeFromScene();
            return;
        }

        if (node.hasBody()) {
            // Fixtures are keyed by the hash code of the node that defines them.
            fixture = node.body().getFixtureByHash(node.hashCode());
        } else {
            fixture = node.parent().body().getFixtureByHash(node.hashCode());
        }

        // No fixture for this node on the chosen body removes this component's node.
        if (fixture == null) {
            node().removeFromScene();
            return;
        }

        if (setInverseOnInit) {
            fixture.setSensor(!sensor);
        }
    }

    @Override
    public void onBodyCreated() {
        // Runs the same lookup as onInit to refresh the cached fixture after a body is created;
        // the result may be null.
        if (node.hasBody()) {
            fixture = node.body().getFixtureByHash(node.hashCode());
        } else {
            fixture = node.parent().body().getFixtureByHash(node.hashCode());
        }
    }

    @Override
    public void onSceneReset() {
        if (persistent) return;
        if (setInverseOnInit && fixture != null) {
            fixture.setSensor(!sensor);
        }
    }

    @Override
    public boolean performAction(Object data) {
        if (fixture != null) {
            fixture.setSensor(sensor);
        }
        return true;
    }

    @Override
    public void stopAction() {

    }
}
