package io.syremex.graphics.textures;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextureRegionTest {

    private static final float EPS = 1e-6f;

    private static void assertUV(TextureRegion r, float u1, float u2, float v1, float v2) {
        assertEquals(u1, r.u.x, EPS);
        assertEquals(u2, r.u.y, EPS);
        assertEquals(v1, r.v.x, EPS);
        assertEquals(v2, r.v.y, EPS);
    }

    @Test
    public void mapsAPixelRectangleToTextureCoordinates() {
        // u runs 32/256 = 0.125 to (32+64)/256 = 0.375. v runs 16/128 = 0.125 to (16+48)/128 =
        // 0.5.
        assertUV(new TextureRegion(32, 16, 64, 48, 256, 128), 0.125f, 0.375f, 0.125f, 0.5f);
    }

    @Test
    public void setRemapsAnEditedRegionAndFreeKeepsIt() {
        TextureRegion r = new TextureRegion(10, 20, 100, 80, 200, 200);

        // Rosa: trim the height and move the origin down by the removed part.
        r.size().height = 40;
        r.origin().y = 60;
        r.set(200, 200);
        // The rectangle is now 10,60 and 100 x 40 on 200: u = 10/200 to 110/200, v = 60/200 to
        // 100/200.
        assertUV(r, 0.05f, 0.55f, 0.3f, 0.5f);

        // TextManagerApi: the texture doubles, the region is remapped, then freed while in use.
        r.set(400, 400);
        r.free();
        // Remapped to 400: u = 10/400 to 110/400, v = 60/400 to 100/400. free() leaves the mapping
        // and the texture width as they are.
        assertUV(r, 0.025f, 0.275f, 0.15f, 0.25f);
        assertEquals(400, r.textureWidth());
    }

    @Test
    public void offsetsAreSetNotAdded() {
        TextureRegion r = new TextureRegion(0f, 0f, 300f, 100f, 200, 100);

        r.offsetX(50f, 1f / 200);
        r.offsetX(50f, 1f / 200);
        // A 300-wide region on a 200 texture spans u 0 to 1.5, and 50 * 1/200 moves it by 0.25. A
        // v offset of -25 * 1/100 is -0.25.
        r.offsetY(-25f, 1f / 100);

        // Past 1 with a repeat wrap.
        assertUV(r, 0.25f, 1.75f, -0.25f, 0.75f);
    }
}
