package co.teldanex.darcade.components.entities;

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
    public void aBodyEnteringTheSpeakerStartsItsMusic() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "speaker");
        host.framesUntil(() -> speaker(host) != null && speaker(host).isPlaying());

        assertTrue(speaker(host).isPlaying());
        host.finish();
    }

    private static Speaker speaker(Host host) {
        SceneNode node = host.game().<SceneScreen>currentScreen().scene().root().findByName("circle");
        return node == null ? null : (Speaker) node.component();
    }
}
