/*
 * Records a target body's position and angle at init and writes them back later, returning the
 * body to its starting pose. The write-back happens on scene reset unless the component is
 * persistent, and on each performAction. A persistent component removes its node after acting.
 * Position and angle come from the body and go back to it, so no pixel conversion is involved.
 */
package co.teldanex.darcade.components.physics;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetTransform extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {

    private SceneNode node;
    /**
     * Starting pose in the body's own units, captured in onInit.
     */
    private float x;
    private float y;
    private float angle;

    public String nodeId;
    public boolean persistent = false;
    public boolean interpolate = true;

    @Override
    public void onInit() {
        // Looked up from the scene root only.
        node = scene().root().findByHashString(nodeId);
        if (node == null || !node.hasBody()) {
            node().removeFromScene();
            return;
        }

        // Captured once, so later resets and actions always restore this initial pose.
        x = node.body().getPosition().x;
        y = node.body().getPosition().y;
        angle = node.body().getAngle();
    }

    @Override
    public void onSceneReset() {
        if (persistent) return;
        setTransform();
    }

    @Override
    public boolean performAction(Object data) {
        setTransform();
        if (persistent && hasNode()) {
            node().removeFromScene();
        }
        return true;
    }

    private void setTransform() {
        node.body().setTransform(x, y, angle);
        // When interpolation is off, node.last() is called right after the move.
        if (!interpolate) {
            node.last();
        }
    }

    @Override
    public void stopAction() {

    }
}
