/*
 * Exposes a BMapValue's data through Getter; the value is found by hash on scene ready.
 */
package co.teldanex.darcade.components.gamedata;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.component.OnSceneReadyListener;

public class BMapValueGetter extends ComponentAdapterExtended implements OnSceneReadyListener, Getter {
    public int bMapValue;
    private BMapValue value;

    @Override
    public void onSceneReady() {
        findByHash(root(), bMapValue, context -> getComponent(context, BMapValue.class, data -> value = data));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get() {
        // The unchecked cast relies on the caller asking for the entry's real type; a mismatch
        // fails where the caller uses the result.
        return value != null ? (T) value.getData() : null;
    }
}
