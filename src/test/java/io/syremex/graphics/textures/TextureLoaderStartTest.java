package io.syremex.graphics.textures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.syremex.app.GLES20Host;
import io.syremex.app.Host;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: the FanArtBackground of scenes/fan (TestScenes) makes its texture while the scene
 * starts, and the scene's slot 0 keeps its texture on its unit; the one whose image is missing leaves
 * and the scene goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureLoaderStartTest {

    @Test
    public void aTextureMadeInASceneLeavesTheScenesTextureOnItsUnitAndAMissingImageItsNode() {
        Host host = new Host();
        // As GamePlayer sets its first scene: no loading screen shows, no other GL context is set
        host.game().setScreen(new SceneScreen(host.game().assets().sceneFile("fan")), true);
        // Both conditions are needed: the screen name shows before the scene is ready, and
        // FanArtBackground makes its texture while the scene starts.
        host.framesUntil(() -> host.screen().startsWith("screen: fan") && host.game().<SceneScreen>currentScreen().scene().isReady());

        SceneScreen screen = host.game().currentScreen();
        // After another texture is made during start, the unit at TEXTURE_UNIT_INDEX must still
        // hold the id of the scene's texture 0.
        assertEquals(screen.sceneFile.assets().texturesList.get(0).texture.id, GLES20Host.bound[SceneAssets.TEXTURE_UNIT_INDEX]);
        // The node whose image is missing takes itself out of the tree, so it is not found.
        assertNull(screen.scene().root().findByName("missing fan art"));
        host.finish();
    }
}
