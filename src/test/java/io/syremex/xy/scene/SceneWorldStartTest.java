package io.syremex.xy.scene;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the program's start: the game loop steps the world of scenes/fall (TestScenes), where a
 * box falls onto the ground, whose contact trigger changes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneWorldStartTest {

    @Test
    public void aFallingBodyTouchesTheGroundAndItsTriggerActs() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "fall");
        host.framesUntil(() -> host.screen().startsWith("screen: second"));

        assertEquals("screen: second\n  shows: end", host.screen());
    }
}
