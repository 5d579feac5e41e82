/*
 * Loads the branch test scene from the game's start and runs frames until the screen turns to
 * "second", which shows that the branch's valid action ran.
 */
package co.teldanex.darcade.components.logic;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branch scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class ConditionalBranchTest {

    @Test
    public void aTrueRelationRunsTheValidAction() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "branch");
        host.framesUntil(() -> host.screen().startsWith("screen: second"));

        // The full text also checks that the second screen shows only "end".
        assertEquals("screen: second\n  shows: end", host.screen());
        host.finish();
    }
}
