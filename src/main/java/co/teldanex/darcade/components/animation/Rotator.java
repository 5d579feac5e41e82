/*
 * Spins the node's sprite by adding speed times delta to its angle on each step while running;
 * without a sprite, the component destroys itself in onInit. autoStart sets the initial state, and
 * performAction() and stopAction() start and stop the spin.
 */
package co.teldanex.darcade.components.animation;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.components.ActionableComponent;

public class Rotator extends ComponentAdapter implements ActionableComponent {

    public float speed = 0.2f;
    public boolean autoStart = true;

    private boolean running = false;

    private SceneNodeSprite sprite;

    @Override
    public void onInit() {
        if (!node().hasSprite()) {
            // The component is removed when there is no sprite.
            node().destroyComponent();
            return;
        }
        sprite = node().sprite();

        running = autoStart;
    }

    @Override
    public final void step(float delta) {
        if (!running) return;

        // Example: speed 0.2 with delta 1 adds 0.2 to the angle per step.
        sprite.transform.a += speed * delta;
        if (sprite.transform.a >= Float.MAX_VALUE) {
            sprite.transform.a = 0;
        }
    }

    @Override
    public boolean performAction(Object callback) {
        running = true;
        return true;
    }

    @Override
    public void stopAction() {
        running = false;
    }

}
