/*
 * Puts a two-frame, 10 by 10 sprite at (50, 50) on a bare node and gives it a Button whose press
 * and release callbacks increment counters. Each test sends pointer down, move and up events, and
 * checks the handled flag each returns, the counters and which frame the sprite shows.
 */
package io.syremex.xy.scene.components;

import io.syremex.app.pointer.Pointer;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.sprites.Sprites;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ButtonTest {

    private Sprites sprites;
    private Button button;
    private int pressed, released;

    private static Pointer at(float x, float y) {
        Pointer p = new Pointer();
        p.to(x, y);
        return p;
    }

    @Before
    public void setUp() {
        TextureAtlas atlas = new TextureAtlas(2);
        // Two 8 by 8 regions side by side in a 16 by 8 texture; frame 0 is the left half and frame
        // 1 the right, so their u.x values differ.
        atlas.add(new TextureRegion(0, 0, 8, 8, 16, 8));
        atlas.add(new TextureRegion(8, 0, 8, 8, 16, 8));
        sprites = new Sprites(atlas, new int[] {0, 1}, new float[] {1, 1}, false, false);

        SceneNodeSprite sprite = new SceneNodeSprite();
        sprite.size.width = 10;
        sprite.size.height = 10;
        sprite.set(sprites, false);

        SceneNode node = new SceneNode(null, 0, 0);
        node.setSprite(sprite);
        node.globalTransform().p.to(50, 50);

        button = new Button();
        button.xySetSceneNode(node);
        button.onPress(() -> pressed++);
        button.onRelease(() -> released++);
    }

    /** The sprite shows the frame's own part of the texture. */
    private void shows(int frame) {
        // Compares the shown region's u.x exactly with the given frame's.
        assertEquals(sprites.get(frame).u.x, button.node().sprite().region().u.x, 0f);
    }

    @Test
    public void pressShowsTheHeldFrameAndReleaseOnTheSpriteRunsTheCallback() {
        // At (70, 50) the pointer is 20 away in x, outside the 10-wide sprite, so the press is not
        // handled.
        assertFalse(button.onPointerDown(at(70, 50)));
        assertEquals(0, pressed);

        // A press on the sprite runs the press callback once and shows the held frame 1.
        assertTrue(button.onPointerDown(at(52, 48)));
        assertEquals(1, pressed);
        shows(1);

        assertTrue(button.onPointerUp(at(53, 50)));
        assertEquals(1, released);
        shows(0);
    }

    @Test
    public void liftingOffTheSpriteReleasesWithoutTheCallback() {
        button.onPointerDown(at(50, 50));
        // Moving off the sprite while pressed is handled and drops back to frame 0.
        assertTrue(button.onPointerMove(at(80, 50)));
        shows(0);

        // Lifting off the sprite is not handled and skips the release callback.
        assertFalse(button.onPointerUp(at(80, 50)));
        assertEquals(0, released);
        // Released: the next lift does nothing
        assertFalse(button.onPointerUp(at(50, 50)));
        assertEquals(0, released);
    }
}
