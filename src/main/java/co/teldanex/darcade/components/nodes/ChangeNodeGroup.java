/*
 * Action component that moves a target node, found by hash string at init, into group groupId. It
 * records the target's original group at init. Unless persistent, each scene reset restores that
 * group and each action removes this component's own node after applying the change.
 */
package co.teldanex.darcade.components.nodes;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class ChangeNodeGroup extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String nodeId;
    private SceneNode node;

    private int group;

    public int groupId;

    public boolean persistent = false;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onInit() {
        // A missing target removes this component's own node instead of keeping a null target.
        node = scene().root().findByHashString(this.nodeId);

        // Target node not found
        if (node == null) {
            node().removeFromScene(); return;
        }

        group = node.groupId();
    }

    @Override
    public void onSceneReset() {
        // Persistent changes survive a scene reset.
        if (persistent) {
            return;
        }

        node.setGroupId(group);
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        // Update group id
        node.setGroupId(groupId);

        // Component was removed already!
        if (node() == null) {
            return true;
        }

        // Remove this component's node unless persistent
        if (!persistent) {
            // The group is set before this removal, so the change still lands even though the
            // action's own node goes away.
            node().removeFromScene(); return true;
        }

        return true;
    }

    @Override
    public void stopAction() {
    }
}
