package co.teldanex.darcade.data;

import static org.junit.Assert.assertEquals;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.Host;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gamedata scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class SetGameDataTest {

    /** On the first run it writes the defaults, which its callable and the other screens read. */
    @Test
    public void firstRunWritesTheDefaults() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "gamedata");
        // The callable runs only once the scene is ready, after the first run has written its
        // defaults.
        host.framesUntil(() -> host.screen().startsWith("screen: gamedata") && scene(host).isReady());

        ((ComponentAdapterExtended) scene(host).root().findByName("data").component()).runCallable("setCompletedChapters", "1");
        // This is read from the game's files, not from the component.
        assertEquals(0, GameDataUtils.get(host.game().files()).getChaptersCompleted());
        host.finish();
    }

    private static Scene scene(Host host) {
        return host.game().<SceneScreen>currentScreen().scene();
    }
}
