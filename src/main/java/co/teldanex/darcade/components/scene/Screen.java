/*
 * Holds a SceneScreen that other components reach by node id through getComponent. It is either
 * the screen this component lives on (current) or a new one built from the scene file named by
 * sceneName. With neither set, the component destroys itself and get() stays null. A size change
 * is passed on only to a held screen that is not the game's current screen, this screen's overlay,
 * or this screen itself. On destroy, the same checks limit freeing to screens that are neither
 * current nor the overlay.
 */
package co.teldanex.darcade.components.scene;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.util.Strings;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class Screen extends ComponentAdapterExtended implements OnSceneResetListener, OnScreenSizeChangeListener {

    private SceneScreen screen;
    /**
     * Guards onDestroyed so that freeing runs at most once.
     */
    private boolean freed = false;

    public String sceneName;
    public boolean current = false;
    public boolean propagateEvents = false;
    public boolean freeOnDestroy = true;

    @Override
    public void onInit() {
        // current takes precedence over sceneName when both are set.
        if (current || !Strings.isEmpty(sceneName)) {
            if (current) {
                screen = screen();
            } else {
                screen = new SceneScreen(files().sceneFile(sceneName));
            }
            screen.setPropagateEvents(propagateEvents);
        } else {
            node().destroyComponent();
        }
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (screen == null) return;
        // Skips the displayed screen, this screen's overlay and the hosting screen, then resizes
        // any other held screen.
        if (screen.equals(game().currentScreen())) return;
        if (screen.equals(screen().overlay())) return;
        if (screen().equals(screen)) return;
        screen.resize(width, height);
    }

    /**
     * Null when onInit found neither current nor a scene name.
     */
    public SceneScreen get() {
        return screen;
    }

    @Override
    public void onDestroyed() {
        if (freed) return;
        // Set before the freeOnDestroy check, so a later call does nothing even if nothing was
        // freed.
        freed = true;
        if (freeOnDestroy) {
            if (screen == null) return;
            if (screen.equals(game().currentScreen())) return;
            if (screen.equals(screen().overlay())) return;
            screen.free();
        }
    }

    @Override
    public void onSceneReset() {
    }
}
