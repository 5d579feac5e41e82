/*
 * Turns a target body's active flag on or off when triggered as an action. At init the target is
 * looked up under this node's grandparent and then from the scene root. If setInverseOnInit is
 * set, the body starts in the opposite state, and that state is put back on every scene reset
 * unless the component is persistent. performAction applies active; if the component is
 * persistent, it also removes its own node, so the change is applied once and kept.
 */
package co.teldanex.darcade.components.physics;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetActive extends ComponentAdapter implements OnSceneResetListener, ActionableComponent {

    /**
     * Resolved target node; set in onInit and used by the reset and action callbacks.
     */
    private SceneNode node;

    public String nodeId;
    public boolean persistent = false;
    public boolean setInverseOnInit = false;
    /**
     * State that performAction applies; the init and reset paths use its inverse.
     */
    public boolean active = true;

    @Override
    public void onInit() {
        node = node().parent().parent().findByHashString(nodeId);

        if (node == null) {
            node = scene().root().findByHashString(nodeId);
        }

        // Without a resolved node that has a body, this component's node leaves the scene, so the
        // later callbacks are not reached.
        if (node == null || !node.hasBody()) {
            node().removeFromScene();
            return;
        }

        if (setInverseOnInit) {
            node.body().setActive(!active);
        }
    }

    @Override
    public void onSceneReset() {
        // A persistent component leaves the body as the action set it.
        if (persistent) return;
        if (setInverseOnInit) {
            node.body().setActive(!active);
        }
    }

    @Override
    public boolean performAction(Object data) {
        node.body().setActive(active);
        // node() is checked because this component may already be detached from its node.
        if (persistent && node() != null) {
            node().removeFromScene();
        }
        return true;
    }

    @Override
    public void stopAction() {

    }
}
