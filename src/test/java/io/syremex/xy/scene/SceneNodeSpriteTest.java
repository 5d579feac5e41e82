/*
 * Tests SceneNodeSprite on its own. One test hit-tests points against its quad under a node
 * Transform. The other writes the sprite through DataFile and reads the bytes back, both as a
 * SpriteDefinition and as a new sprite. threeFrames gives three 8x8 regions side by side on a 24x8
 * texture, so each frame index has its own u.
 */
package io.syremex.xy.scene;

import io.syremex.files.DataFile;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.sprites.Sprites;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SceneNodeSpriteTest {

    static Sprites threeFrames() {
        TextureAtlas atlas = new TextureAtlas(3);
        // Region i spans x from 8i to 8i + 8 of 24, so frame 2 starts at u = 16/24.
        for (int i = 0; i < 3; i++) atlas.add(new TextureRegion(i * 8, 0, 8, 8, 24, 8));
        return new Sprites(atlas, new int[] {0, 1, 2}, new float[] {1, 1, 1}, true, false);
    }

    @Test
    public void insideFollowsTheNodesRotationAndScaleAndTheSpriteOffset() {
        SceneNodeSprite sprite = new SceneNodeSprite();
        sprite.size.width = 20;
        sprite.size.height = 10;
        sprite.transform.p.to(5, 0);

        Transform node = new Transform();
        node.p.to(100, 50);
        node.s.to(2, 2);
        node.rotate((float) (Math.PI / 2));

        // The quad is 40 x 20 turned upright, centred at (100, 55): x 90..110, y 35..75
        assertTrue(sprite.inside(new Point(100, 74), node));
        assertTrue(sprite.inside(new Point(109, 36), node));
        // These points lie just past the quad's edges: y 33 is below 35 and x 112 is beyond 110.
        assertFalse(sprite.inside(new Point(100, 33), node));
        assertFalse(sprite.inside(new Point(112, 55), node));
    }

    @Test
    public void payloadRoundTripKeepsTheStateAndTheShownFrame() throws Exception {
        Sprites sprites = threeFrames();
        SceneNodeSprite sprite = new SceneNodeSprite();
        sprite.set(sprites, false);
        // Every property below gets a distinctive value, so a field the payload lost would show as
        // a mismatch after reading.
        sprite.setRegion(2);
        sprite.color.to(1, 0, 1, 1);
        sprite.transform.p.to(3, -4);
        sprite.transform.s.to(2, 0.5f);
        sprite.transform.a = 0.5f;
        sprite.size.width = 16;
        sprite.size.height = 12;
        sprite.setInverted(true);
        sprite.propagate = false;
        sprite.setTextureIndex(3);
        sprite.setAnimate(false);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataFile out = new DataFile().setForWriting(bytes);
        out.write(sprite);
        out.close();

        // One layout: the bytes are a SpriteDefinition payload
        SpriteDefinition def = new DataFile().setForReading(new ByteArrayInputStream(bytes.toByteArray()))
                .read(new SpriteDefinition());
        // The same bytes read as a SpriteDefinition give back region 2 and texture 3, so the
        // sprite writes the definition's layout.
        assertEquals(2, def.regionIndex);
        assertEquals(3, def.textureIndex);

        SceneNodeSprite copy = new DataFile().setForReading(new ByteArrayInputStream(bytes.toByteArray()))
                .read(new SceneNodeSprite());
        // The copy gets the same Sprites after reading, before its region is compared with frame
        // 2.
        copy.set(sprites, true);

        assertTrue(copy.color.equals(sprite.color));
        assertEquals(3, copy.transform.p.x, 0f);
        assertEquals(-4, copy.transform.p.y, 0f);
        assertEquals(2, copy.transform.s.x, 0f);
        assertEquals(0.5f, copy.transform.s.y, 0f);
        assertEquals(0.5f, copy.transform.a, 0f);
        assertEquals(16, copy.size.width);
        assertEquals(12, copy.size.height);
        assertTrue(copy.isInverted());
        assertFalse(copy.propagate());
        assertEquals(3, copy.textureIndex());
        assertFalse(copy.isAnimated());
        // The animation starts at the frame the payload shows, in a region of its own
        assertEquals(sprites.get(2).u.x, copy.region().u.x, 0f);
    }
}
