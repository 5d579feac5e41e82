/*
 * Enables or disables another node, found by its hash string once the scene is ready, each time
 * the action runs. If no node matches, this component's own node is removed from the scene, and
 * performAction does nothing.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetNodeState extends ComponentAdapterExtended implements ActionableComponent, OnSceneReadyListener {

    public String nodeId;
    public boolean controlNode = true;
    public boolean enabled = true;

    private SceneNode node;

    @Override
    public void onSceneReady() {
        node = scene().root().findByHashString(nodeId);

        if (node == null) {
            node().removeFromScene();
        }
    }

    @Override
    public boolean performAction(Object param) {
        if (node == null) {
            return true;
        }

        // With controlNode cleared the action changes nothing. Otherwise the target ends up
        // disabled exactly when enabled is false.
        if (controlNode) {
            node.setDisabled(!enabled);
        }

        return true;
    }

    @Override
    public void stopAction() {

    }
}
