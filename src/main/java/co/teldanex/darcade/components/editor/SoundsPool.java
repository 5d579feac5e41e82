/*
 * Loads sounds on demand by asset name and caches them for reuse, freeing every cached sound when
 * the component is destroyed. It also exposes isReady, which turns true once the scene is ready
 * and more than a second has passed since the last scene reset.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.audio.Sound;
import io.syremex.collections.Map;
import io.syremex.log.Logger;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.PersistentNode;

public class SoundsPool extends ComponentAdapterExtended implements OnSceneResetListener, PersistentNode {

    private Map<String, Sound> pool;
    private String path;
    private long sinceReset;

    public int poolSize = 32;
    public boolean isReady = false;

    @Override
    public void onInit() {
        // Desktop reads from the internal assets folder; other platforms use a relative sounds
        // path.
        if( game().device().isDesktop() ) {
            path = game().files().internalDir() + "/assets/sounds/";
        } else {
            path = "sounds/";
        }

        pool = new Map<>(poolSize);
    }

    @Override
    public void onSceneReset() {
        sinceReset = System.currentTimeMillis();
        isReady = false;
    }

    @Override
    public void step(final float dt) {
        if( isReady ) {
            return;
        }

        if( !scene().isReady() ) {
            return;
        }

        // Before any reset, sinceReset is 0, so this check passes as soon as the scene is ready.
        if( ( System.currentTimeMillis() - sinceReset ) > 1000 ) {
            isReady = true;
        }
    }

    @Override
    public void onDestroyed() {
        if( pool.isEmpty() ) {
            return;
        }

        pool.forEachValue(sound -> {
            if( sound != null ) { sound.free(); }
            return true;
        });
    }

    public Sound get( final String asset ) {
        if( this.node().isDisabled() ) {
            return null;
        }

        if( !checkAudio() ) {
            Logger.log("No audio device available.");
            return null;
        }

        Sound sound = pool.get( asset );

        // A failed load is logged and not cached, so the next call with the same name tries again.
        if( sound == null ) {
            try {
                sound = game().audio().sound( path + asset );
            } catch (Exception e) {
                Logger.trace(e);
            }

            if (sound != null) {
                pool.put(asset, sound);
            }
        }

        return sound;
    }

    private boolean checkAudio() {
        if( !game().audio().isAvailable() ) {
            // Disabling the node makes later get calls return null at the first check, without
            // querying audio again.
            node().disable();
            return false;
        }

        return true;
    }
}
