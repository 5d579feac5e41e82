/*
 * Action component that removes a target node, found by hash string at init, from the scene, or
 * with childrenOnly removes only that node's children and keeps the node. After acting it also
 * removes its own node. A missing target makes init remove the own node instead.
 */
package co.teldanex.darcade.components.nodes;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class RemoveFromScene extends ComponentAdapter implements ActionableComponent {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String nodeId;
    private SceneNode node;

    public boolean childrenOnly = false;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onInit() {
        node = scene().root().findByHashString(nodeId);

        // Target node not found
        if (node == null) {
            node().removeFromScene(); return;
        }
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        // With a null target the action does nothing and still reports true.
        if (node != null) {
            // Only children?
            if (childrenOnly) {
                if (node.hasChildren()) {
                    for (SceneNode child: node.children()) {
                        child.removeFromScene();
                    }
                }
            } else {
                node.removeFromScene();
            }

            // This runs in both modes, after the target work.
            if (node() != null) {
                node().removeFromScene();
            }
        }

        return true;
    }

    @Override
    public void stopAction() {
    }

}
