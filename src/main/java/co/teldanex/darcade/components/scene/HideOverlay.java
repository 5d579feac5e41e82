/*
 * Closes the overlay of the game's current screen when performed. It only works on a screen that
 * is itself an overlay, and otherwise removes its node at init.
 */
package co.teldanex.darcade.components.scene;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class HideOverlay extends ComponentAdapter implements ActionableComponent {

    /**
     * Passed as the second argument of setOverlay(null, free, false).
     */
    public boolean free = false;

    @Override
    public void onInit() {
        if (!screen().isOverlay()) {
            node().removeFromScene();
            return;
        }
    }

    @Override
    public boolean performAction(Object data) {
        final SceneNode node = node();
        // Checked again at action time, since the component's node or the overlay state can change
        // after init.
        if (node == null || !screen().isOverlay()) return true;

        // Queued through the game rather than called directly.
        game().queue(() -> {
            game().currentScreen().setOverlay(null, free, false);
        });
        return true;
    }

    @Override
    public void stopAction() {

    }
}
