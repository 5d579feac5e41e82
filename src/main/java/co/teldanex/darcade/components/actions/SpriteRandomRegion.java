/*
 * Sets the node's sprite region to a random frame of its animation: once at init, on each action
 * and, unless persistent is set, on every scene reset. A node without a sprite is removed from the
 * scene at init.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.math.MathUtils;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SpriteRandomRegion extends ComponentAdapter
        implements ActionableComponent, OnSceneResetListener {

    public boolean persistent = false;

    @Override
    public void onInit() {
        if (!node().hasSprite()) {
            node().removeFromScene();
            return;
        }

        setRandomRegion();
    }

    private void setRandomRegion() {
        int max = node().sprite().animator().animation().frames;
        // The current animation's frame count is the bound passed to MathUtils.random.
        node().sprite().setRegionFromFrame(MathUtils.random(max));
    }

    @Override
    public void onSceneReset() {
        // persistent keeps the frame picked earlier across resets. The hasNode check skips the
        // change for a component with no node.
        if (!persistent && hasNode()) {
            setRandomRegion();
        }
    }

    @Override
    public boolean performAction(Object param) {
        setRandomRegion();
        return true;
    }

    @Override
    public void stopAction() {

    }
}
