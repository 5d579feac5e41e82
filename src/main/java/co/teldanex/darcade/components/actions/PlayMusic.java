/*
 * Plays one music track from a configured file for a scene node, loading it on demand and
 * optionally freeing it when stopped. onInit picks a base folder by platform and, depending on the
 * flags, loads the track and starts it. performAction, stopAction and onSceneReset share the music
 * field, which is null whenever nothing is loaded, and each of them reloads through loadSound when
 * they find it null. If audio is unavailable or the file cannot be loaded, the node is removed
 * from the scene.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.api.audio.Music;
import io.syremex.log.Logger;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class PlayMusic extends ComponentAdapterExtended
        implements ActionableComponent, OnSceneResetListener {

    public String filePath = "";
    public boolean autoStart = true;
    public boolean persistent = true;
    public boolean resetOnStart = true;
    public boolean loadOnInit = false;
    public boolean freeOnStop = true;
    public boolean stopOnReset = false;
    public boolean loop = false;
    public float volume = 1;
    public float pitch = 1;

    private Music music;
    private String path;

    @Override
    public void onInit() {
        // An empty file path leaves nothing to play, so the node is dropped before any path is
        // built.
        if (fieldIsEmptyOrNull(filePath)) {
            node().removeFromScene();
            return;
        }

        // Desktop reads from the assets folder under the internal directory, and other platforms
        // use a relative "sounds/" folder. path must be set before loadSound runs, because
        // loadSound prefixes filePath with it.
        if (game().device().isDesktop()) {
            path = game().files().internalDir() + "/assets/sounds/";
        } else {
            path = "sounds/";
        }

        if (loadOnInit) {
            loadSound();
        }

        if (autoStart) {
            performAction();
        }
    }

    @Override
    public void onDestroyed() {
        if (music == null) {
            return;
        }

        music.free();
        music = null;
    }

    @Override
    public void onSceneReset() {
        // After a reset, a freed or never-loaded track is loaded again but not played. A loaded
        // track is only stopped when stopOnReset is set.
        if (music == null) {
            loadSound();
        } else if (stopOnReset) {
            stopAction();
        }
    }

    @Override
    public boolean performAction(Object param) {
        if (!hasNode()) {
            return true;
        }

        // When loadOnInit is set, the file was already loaded in onInit; if that load was freed
        // by stopAction, it is loaded again here.
        if (music == null) {
            loadSound();
        }

        if (music != null) {
            // Stopping first makes play start the track from the beginning instead of resuming it.
            if (resetOnStart) {
                music.stop();
            }

            music.setVolume(volume);
            music.setPitch(pitch);

            if (loop) {
                music.setLooping(true);
            }

            music.play();
        }

        return true;
    }

    @Override
    public void stopAction() {
        if (music == null) {
            return;
        }

        music.stop();

        // With freeOnStop the track is released through onDestroyed, which nulls the field, so the
        // next performAction loads it again.
        if (freeOnStop) {
            onDestroyed();
        }
    }

    private void loadSound() {
        if (!checkAudio()) {
            return;
        }

        // The key is the platform folder plus filePath. For example, "sounds/" plus "theme.ogg"
        // gives "sounds/theme.ogg" on a non-desktop device.
        music = game().audio().music(path + filePath);
        if (music == null) {
            node().removeFromScene();
            Logger.error("No file found at: " + filePath);
            return;
        }
    }

    public final boolean isPlaying() {
        return music != null && music.isPlaying();
    }

    /**
     * Only the loaded track changes; the volume field stays as it was, so the next performAction
     * applies the field value again.
     */
    public final void setVolume(float value) {
        if (music == null) {
            return;
        }

        music.setVolume(value);
    }

    /**
     * This guard is shared by the loading paths: without audio the node is removed, and false
     * tells loadSound to skip the load.
     */
    private boolean checkAudio() {
        if (!game().audio().isAvailable()) {
            node().removeFromScene();
            return false;
        }
        return true;
    }
}
