package co.teldanex.darcade.components.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import io.syremex.app.Host;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The speaker scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    /**
     * This is set by the create listener; JUnit makes a new instance for each test, so every test
     * starts with null.
     */
    private MediaPlayer music;

    @Test
    public void theMusicPlaysWhileAnyBodyIsInsideAndStopsWhenTheLastLeaves() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "speaker");
        // The circle node is checked first so that speaker() isn't called before it exists.
        host.framesUntil(() -> node(host, "circle") != null && speaker(host).isPlaying());
        // The sensor's radius is 96 scene units, a box's half side 8.
        host.framesUntil(() -> y(host, "first") < -110);
        // 110 clears 96 + 8 = 104, so "first" is wholly out; "second", above -96, still has its
        // centre inside.
        assertTrue(y(host, "second") > -96);
        assertTrue(speaker(host).isPlaying());

        host.framesUntil(() -> y(host, "second") < -110);
        // The music stops only once the last body has left the sensor.
        assertFalse(speaker(host).isPlaying());
        host.finish();
    }

    /**
     * With fadeOut (the Speaker's default), once "first" has left while "second" is inside, the
     * volume is measured against "second" (its distance from the centre), not against the departed
     * "first" (which gives zero).
     */
    @Test
    public void onceTheFirstBodyLeavesTheVolumeFollowsTheOneInside() {
        Host host = new Host();
        // The listener is set before the scene loads, so the speaker's player is caught when it is
        // created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        SceneFileUtils.loadAndSet(host.game(), "speaker");
        host.framesUntil(() -> music != null && music.isPlaying());
        host.framesUntil(() -> y(host, "first") < -110);

        // The volume falls off from 1 at the centre to 0 at the sensor's 96 units, a fixed step behind.
        float left = shadowOf(music).getLeftVolume();
        // For example, 48 units from the centre gives 1 - 48 / 96 = 0.5.
        float fromSecond = 1 - node(host, "second").globalTransform().p.distance(node(host, "circle").globalTransform().p) / 96;
        // "second" must be well inside, or a volume near 0 would also match the departed "first".
        assertTrue(fromSecond > 0.1f);
        // The tolerance of 0.1 covers the fixed step the volume lags behind.
        assertEquals(fromSecond, left, 0.1f);
        host.finish();
    }

    private static float y(Host host, String name) {
        return node(host, name).globalTransform().p.y;
    }

    private static SceneNode node(Host host, String name) {
        return host.game().<SceneScreen>currentScreen().scene().root().findByName(name);
    }

    private static Speaker speaker(Host host) {
        return (Speaker) node(host, "circle").component();
    }
}
