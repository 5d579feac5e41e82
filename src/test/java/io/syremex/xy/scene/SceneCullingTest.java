package io.syremex.xy.scene;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: nodes switched off and on by the game's components while the scene steps
 * (TestScenes).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneCullingTest {

    /** A node disabled then enabled again within one step of the scene is back in it: its body still falls onto the ground. */
    @Test
    public void aNodeSwitchedOffAndOnInOneStepStaysInTheScene() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "blink");
        // blink reaches second only after the node that was switched off and on lands on the
        // ground.
        host.framesUntil(() -> host.screen().startsWith("screen: second"));

        assertEquals("screen: second\n  shows: end", host.screen());
        host.finish();
    }
}
