/*
 * Pairs a rectangle's position and size with a texture region, giving one object for where a quad
 * goes and what it shows.
 */
package io.syremex.graphics.rendering;

import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.geometry.Rectangle;

public class Quad extends Rectangle {
    public TextureRegion region;

    public Quad() {
        this(0.0F, 0.0F, 0.0F, 0.0F, null);
    }

    /**
     * Copies only q's bounds; the region comes from t, not from q.
     */
    public Quad(final Quad q, final TextureRegion t) {
        this(q.x, q.y, q.width, q.height, t);
    }

    public Quad(final float x, final float y, final float w, final float h, final TextureRegion t) {
        super(x, y, w, h);
        region = t;
    }
}
