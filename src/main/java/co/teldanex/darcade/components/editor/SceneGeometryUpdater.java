/*
 * Once the scene is ready, and unless the node is disabled, runs a SceneUpdate over the whole tree
 * from the root and then requests garbage collection.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.framework.SceneUpdate;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.component.OnSceneReadyListener;

public class SceneGeometryUpdater extends ComponentAdapterExtended implements OnSceneReadyListener {

    @Override
    public void onSceneReady() {
        if( node().isDisabled() ) {
            return;
        }

        SceneUpdate update = new SceneUpdate();
        update.update( scene().root() );

        System.gc();
    }

}
