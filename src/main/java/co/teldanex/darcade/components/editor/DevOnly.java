/*
 * Hides its node at init: it removes the node from the scene, or, when keepBody is set, keeps it
 * but clears its sprite and disables it.
 */
package co.teldanex.darcade.components.editor;

import io.syremex.xy.scene.ComponentAdapter;

public class DevOnly extends ComponentAdapter {

    public boolean keepBody = false;

    @Override
    public void onInit() {
        if (keepBody) {
            node().setSprite(null);
            node().disable();
        } else {
            node().removeFromScene();
        }
    }
}
