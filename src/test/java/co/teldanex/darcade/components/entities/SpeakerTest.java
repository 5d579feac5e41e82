package co.teldanex.darcade.components.entities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.syremex.app.Host;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speaker scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {

    @Test
    public void theMusicPlaysWhileAnyBodyIsInsideAndStopsWhenTheLastLeaves() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "speaker");
        host.framesUntil(() -> node(host, "circle") != null && speaker(host).isPlaying());
        // The sensor's radius is 96 scene units, a box's half side 8.
        host.framesUntil(() -> y(host, "first") < -110);
        assertTrue(y(host, "second") > -96);
        assertTrue(speaker(host).isPlaying());

        host.framesUntil(() -> y(host, "second") < -110);
        assertFalse(speaker(host).isPlaying());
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
