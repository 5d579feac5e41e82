/*
 * Base component whose onInit at once calls destroyComponent on its own node.
 */
package co.teldanex.syremex;

import io.syremex.xy.scene.ComponentAdapter;

public abstract class DataOnlyComponent extends ComponentAdapter {
    @Override
    public void onInit() {
        node().destroyComponent();
    }
}
