package co.teldanex.darcade.components.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import io.syremex.app.Host;
import io.syremex.app.audio.Audio;
import io.syremex.xy.scene.file.SceneFileUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The loops scene (TestScenes), from the game's start: PlaySound and the older SoundTrigger. */
@RunWith(RobolectricTestRunner.class)
public class PlaySoundTest {

    @Test
    public void loopingSoundsPlayOnBothChannels() {
        Host host = new Host();
        // The pool's shadow keeps every play; a sound loaded from an asset has no path to ask by.
        List<ShadowSoundPool.Playback> plays = ReflectionHelpers.getField(shadowOf(((Audio) host.game().audio()).sounds()), "playedSounds");
        SceneFileUtils.loadAndSet(host.game(), "loops");
        // The test waits for both plays of the loops scene.
        host.framesUntil(() -> plays.size() == 2);

        // The count is checked again rather than trusting that framesUntil met its condition.
        assertEquals(2, plays.size());
        for (ShadowSoundPool.Playback play : plays) {
            // A loop of -1 is SoundPool's loop-forever value.
            assertEquals(-1, play.loop);
            // The delta is 0, so both channels must be at exactly full volume.
            assertEquals(1f, play.leftVolume, 0);
            assertEquals(1f, play.rightVolume, 0);
        }
        host.finish();
    }
}
