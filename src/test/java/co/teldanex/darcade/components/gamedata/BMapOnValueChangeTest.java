package co.teldanex.darcade.components.gamedata;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bmap scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class BMapOnValueChangeTest {

    /** forcePropagation is true unless the scene says otherwise: a false check does not stop the chain. */
    @Test
    public void theSequenceGoesOnPastAFalseCheck() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "bmap");
        // Reaching "second" shows the chain ran on past the false check to its screen change.
        host.framesUntil(() -> host.screen().startsWith("screen: second"));

        assertEquals("screen: second\n  shows: end", host.screen());
        host.finish();
    }
}
