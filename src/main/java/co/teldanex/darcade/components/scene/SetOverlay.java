/*
 * Shows the SceneScreen held by a Screen component as the overlay of the screen this component
 * lives on. onReady finds that Screen by screenId and removes this node if none is found. With
 * preload, the overlay is initialised at ready time. performAction optionally stores args as the
 * overlay scene's data, then installs the overlay.
 */
package co.teldanex.darcade.components.scene;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetOverlay extends ComponentAdapterExtended implements ActionableComponent {

    private Screen screen;
    /**
     * Set after the first action, so init and texture updating are requested only once.
     */
    private boolean isInitialized = false;

    public String screenId;
    public String args;
    public boolean freeCurrent = true;
    public boolean updateTextures = true;
    public boolean setArgsAsData = true;
    public boolean preload = false;

    @Override
    public void onReady() {
        findByHashString(scene().root(), screenId, node -> {
            // The callback stores the Screen component found on the matched node.
            getComponent(node, Screen.class, screen -> this.screen = screen);
        });

        if (screen == null) {
            node().removeFromScene();
            return;
        }

        if (preload) {
            screen().initOverlay(screen.get());
        }
    }

    /**
     * Read by SetScreenAsync to match overlays by scene name.
     */
    public Screen overlay() {
        return screen;
    }

    @Override
    public boolean performAction(Object data) {
        // Does nothing if the Screen was not found or holds no SceneScreen.
        if (screen == null || screen.get() == null) return true;
        SceneScreen sceneScreen = screen.get();
        if (setArgsAsData) {
            sceneScreen.scene().setData(args);
        }
        // Example: with preload false, the first action gives init true and passes updateTextures;
        // later actions pass false for both; with preload true, both are always false.
        boolean init = !preload && !isInitialized;
        screen().setOverlay(sceneScreen, freeCurrent, init, init && updateTextures);
        isInitialized = true;
        return true;
    }

    @Override
    public void stopAction() {

    }

    @Override
    public String toString() {
        String s = super.toString();
        if (screen == null) return s;
        // Appends the target scene name to the description when a Screen was found.
        s += " [sceneFileName: " + screen.sceneName + "]";
        return s;
    }
}
