package io.syremex.xy.scene;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start, through the game's components that set a sprite's frame or region (TestScenes):
 * a still sprite keeps the frame set while its node was off, and each sprite has its own region.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneNodeSpriteStartTest {

    private static SceneNode find(Host host, String name) {
        return host.game().<SceneScreen>currentScreen().scene().root().findByName(name);
    }

    @Test
    public void aDialogBoxGlyphKeepsItsFrameWhenItShows() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "dialog");
        // The box types once the scene has started: the glyph is off, then shows
        host.framesUntil(() -> host.screen().startsWith("screen: dialog") && !host.screen().contains(" glyph"));
        host.framesUntil(() -> host.screen().contains(" glyph"));

        // "1" is the frame 1 of box, the right half of boxes.png
        assertEquals(0.5f, find(host, "glyph").sprite().region().u.x, 0f);
        host.finish();
    }

    @Test
    public void rosaTrimsTheRegionOfItsOwnSpriteOnly() {
        Host host = new Host();
        SceneFileUtils.loadAndSet(host.game(), "roses");
        host.framesUntil(() -> host.screen().startsWith("screen: roses"));
        // The extra frames let both roses' components run.
        host.frames(100);

        // Half of 32 with a padding of 1: 1 + 15
        assertEquals(16, find(host, "rose").sprite().region().size().height);
        // Both heights are 16, so trimming one rose's region did not change the other's.
        assertEquals(16, find(host, "rose2").sprite().region().size().height);
        host.finish();
    }
}
