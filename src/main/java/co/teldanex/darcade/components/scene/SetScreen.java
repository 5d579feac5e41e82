/*
 * Switches the game to the SceneScreen of a Screen component chosen by screenId. The screen is
 * resolved at init; if it is not found, this node is removed. performAction queues
 * game().setScreen with freeCurrent and initialize.
 */
package co.teldanex.darcade.components.scene;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetScreen extends ComponentAdapterExtended implements ActionableComponent {

    private SceneScreen screen;

    public String screenId;
    public boolean freeCurrent = true;
    public boolean initialize = true;

    @Override
    public void onInit() {
        // Stores the Screen's SceneScreen directly, so a Screen with no screen also leads to
        // removal below.
        findByHashString(scene().root(), screenId, node -> {
            getComponent(node, Screen.class, screen -> this.screen = screen.get());
        });

        if (screen == null) {
            node().removeFromScene();
            return;
        }
    }

    @Override
    public boolean performAction(Object data) {
        // No switch when the component has lost its node.
        if (screen == null || node() == null) return true;
        game().queue(() -> {
            game().setScreen(screen, freeCurrent, initialize);
        });
        return true;
    }

    @Override
    public void stopAction() {

    }
}
