/*
 * Sets a target body's linear velocity (x, y) and angular velocity (a) when performed. The target
 * is this node itself if nodeId equals this node's hashCode in decimal. Failing that, it is
 * searched under the grandparent and then from the root. With autoStart, the velocity is applied
 * at init and again on every scene reset. With persistent, the component destroys itself after the
 * first application.
 */
package co.teldanex.darcade.components.physics;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetLinearVelocity
        extends ComponentAdapter
        implements OnSceneResetListener, ActionableComponent {

    private SceneNode node;

    public String nodeId;
    public boolean autoStart = false;
    public boolean persistent = false;

    /**
     * Velocity components passed to the body unscaled; a goes to setAngularVelocity.
     */
    public float x;
    public float y;
    public float a;

    @Override
    public void onInit() {
        // Ids are hash codes written as decimal strings, so this matches when the component
        // targets its own node.
        if (String.valueOf(node().hashCode()).equals(nodeId)) {
            node = node();
        }

        if (node == null) {
            node = node().parent().parent().findByHashString(nodeId);
        }

        if (node == null) {
            node = scene().root().findByHashString(nodeId);
        }

        // A missing target, or one with no body, removes this component's node from the scene.
        if (node == null || !node.hasBody()) {
            node().removeFromScene();
            return;
        }

        // With persistent also set, this first call destroys the component at once.
        if (autoStart) {
            performAction(null);
        }
    }

    @Override
    public void onSceneReset() {
        if (autoStart) {
            performAction(null);
        }
    }

    @Override
    public boolean performAction(Object data) {
        node.body().setLinearVelocity(x, y);
        node.body().setAngularVelocity(a);
        // Destroys only this component, unlike the removeFromScene used on a lookup failure.
        if (persistent && node() != null) {
            node().destroyComponent();
        }
        return true;
    }

    @Override
    public void stopAction() {

    }
}
