/*
 * Toggles another node between enabled and disabled, and can switch its physics body's active
 * state along with it. onSceneReady finds the node by hash string, records whether it started
 * disabled, and limits controlBody to nodes that have a body. performAction flips the current
 * state and stopAction flips it again. A non-persistent component restores the recorded starting
 * state on each scene reset.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Switches the state of a node when the action is performed: if it's enabled then it will be disabled and vice versa.
 */
public class SwitchNodeState extends ComponentAdapterExtended
        implements ActionableComponent, OnSceneReadyListener, OnSceneResetListener {

    public String nodeId;
    public boolean persistent = true;
    public boolean controlBody = false;
    public boolean controlNode = true;

    private boolean wasDisabled;
    private SceneNode node;

    @Override
    public void onSceneReady() {
        node = scene().root().findByHashString(nodeId);

        if (node == null) {
            node().destroyComponent();
            return;
        }

        // The recorded starting state is what onSceneReset restores.
        wasDisabled = node.isDisabled();

        // controlBody is narrowed once here, so later calls never reach body() on a node without
        // one.
        controlBody = controlBody && node.hasBody();

        if (controlBody) {
            // The body is matched to the node's starting state; for example, a node that starts
            // disabled gets an inactive body.
            node.body().setActive(!wasDisabled);
        }
    }

    @Override
    public void onSceneReset() {
        if (persistent) return;

        // The order mirrors performAction: the body is deactivated before the node is disabled,
        // and the node is enabled before the body is reactivated.
        if (wasDisabled) {
            if (controlBody) {
                node.body().setActive(false);
            }
            if (controlNode) {
                node.disable();
            }
        } else {
            if (controlNode) {
                node.enable();
            }
            if (controlBody) {
                node.body().setActive(true);
            }
        }
    }

    @Override
    public final boolean performAction(Object param) {
        // Unlike the other actions here, a missing node makes this return false.
        if (node == null) {
            return false;
        }

        if (!node.isDisabled()) {
            if (controlBody) {
                node.body().setActive(false);
            }
            if (controlNode) {
                node.disable();
            }
        } else {
            if (controlNode) {
                node.enable();
            }
            if (controlBody) {
                node.body().setActive(true);
            }
        }

        return true;
    }

    @Override
    public final void stopAction() {
        // Stopping toggles once more, which undoes one earlier performAction rather than forcing a
        // fixed state.
        performAction();
    }
}
