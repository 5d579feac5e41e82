package io.syremex.xy;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: scenes load with their assets on the loader threads (TestScenes).
 */
@RunWith(RobolectricTestRunner.class)
public class GameAssetsTest {

    /** A texture the scene lists but the assets lack is content missing, not a stop: the scene still shows. */
    @Test
    public void aSceneWithAMissingTextureStillShows() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "holes");
        // A missing texture must not stop the load, or the holes screen would never be reached.
        host.framesUntil(() -> host.screen().startsWith("screen: holes"));

        // The dump shows the scene ran to its end with the texture missing.
        assertEquals("screen: holes\n  shows: end", host.screen());
        host.finish();
    }
}
