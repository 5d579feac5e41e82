/*
 * Plays a sound effect a set number of times, or endlessly, taking it from a SoundsPool in the
 * scene when one exists and otherwise loading the file from a platform folder. onSceneReady finds
 * the pool and loads the sound. performAction starts playback, and step replays it each time one
 * full duration has passed, until runs plays are done. The looping flag, start time and play
 * counter are shared between performAction, step, stopAction and onSceneReset. A pooled sound
 * belongs to the pool and is not freed here.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.darcade.components.editor.SoundsPool;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.audio.Sound;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class PlaySound extends ComponentAdapterExtended
        implements ActionableComponent, OnSceneResetListener, OnSceneReadyListener {

    public String soundPath = "";
    public float volume = 1;
    public int runs = 1;

    public boolean stopOnReset = true;
    public boolean resetOnStart = true;

    private Sound sound;
    private SoundsPool pool;
    /**
     * Length of one play in milliseconds, read from the sound each time a counted run starts.
     */
    private long durationMs;
    /**
     * Wall-clock time at which the latest play began.
     */
    private long elapsedTime;
    private int timesPlayed = 0;
    /**
     * True while step still has repeats to schedule for a counted run.
     */
    private boolean looping;

    @Override
    public void onSceneReady() {
        if (fieldIsEmptyOrNull(soundPath)) {
            node().removeFromScene();
            return;
        }

        // A null result means the scene has no pool, and loadSound then reads the file directly.
        pool = scene().root().findComponentByClass(SoundsPool.class, true);

        loadSound();
    }

    @Override
    public void onDestroyed() {
        // Pooled sounds are owned by the pool, so only a directly loaded sound is freed.
        if (pool != null) {
            return;
        }

        if (sound != null) {
            sound.free();
        }
    }

    @Override
    public void onSceneReset() {
        if (sound == null) {
            loadSound();
        } else if (stopOnReset) {
            sound.stop();
            looping = false;
        }
    }

    @Override
    public void step(float delta) {
        if (!looping) {
            return;
        }

        final long time = System.currentTimeMillis();

        // Example with runs 3 and a 500 ms sound: performAction plays it once. step plays it again
        // at 500 ms (timesPlayed 1) and at 1000 ms (timesPlayed 2). At 1500 ms timesPlayed reaches
        // 3 and looping ends, giving three plays in total.
        if (time - elapsedTime >= durationMs) {
            ++timesPlayed;
            if (timesPlayed >= runs) {
                looping = false;
            } else {
                elapsedTime = time;
                sound.play(volume);
            }
        }
    }

    @Override
    public boolean performAction(Object param) {
        if (node() == null || node().isDisabled() || sound == null) {
            return true;
        }

        if (resetOnStart) {
            sound.stop();
        }

        // While the pool is not ready, the sound may still be stopped, but it is not started.
        if (pool != null && !pool.isReady) {
            return true;
        }

        // runs above zero gives a counted sequence driven by step, and -1 asks the sound to loop
        // on its own. Zero or any other negative value plays nothing.
        if (runs > 0) {
            elapsedTime = System.currentTimeMillis();
            timesPlayed = 0;
            durationMs = (long) (sound.duration() * 1000);

            looping = true;
            sound.play(volume);

        } else if (runs == -1) {
            sound.play(volume, 1f, 0f, true);
        }

        return true;
    }

    @Override
    public void stopAction() {
        if (sound != null) {
            // This pauses the sound and clears the looping flag, so no pending repeats fire.
            sound.pause();
        }
        looping = false;
    }

    private void loadSound() {
        if (!checkAudio()) {
            return;
        }

        if (pool != null) {
            sound = pool.get(soundPath);
        } else {
            // Android reads from a relative "sounds/" folder, and every other platform uses the
            // assets folder under the internal directory.
            if (game().device().isAndroid()) {
                sound = game().audio().sound("sounds/" + soundPath);
            } else {
                sound = game().audio().sound(game().files().internalDir() + "/assets/sounds/" + soundPath);
            }
        }

        // A missing sound makes the node useless, so it is removed from the scene.
        if (sound == null) {
            node().removeFromScene();
        }
    }

    private boolean checkAudio() {
        if (!game().audio().isAvailable()) {
            node().removeFromScene();
            return false;
        }
        return true;
    }
}
