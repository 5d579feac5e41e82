package io.syremex.xy;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: the SetScreen of scenes/swap (TestScenes) frees the current screen and shows the
 * one its Screen component holds, both with their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class GameInstanceTest {

    @Test
    public void setScreenShowsTheScreenThatTheFreedScreenHeld() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "swap");
        // The test starts swap but waits for second, which only SetScreen reaches.
        host.framesUntil(() -> host.screen().startsWith("screen: second"));

        // The new screen shows with its defaults and runs to its end.
        assertEquals("screen: second\n  shows: end", host.screen());
        host.finish();
    }
}
