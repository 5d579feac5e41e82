package io.syremex.graphics.rendering;

import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.geometry.Rectangle;

/**
 * A texture rectangle representation
 */
public class Image extends Quad {
    /**
     * Create image region representation
     * @param texture Texture
     * @param sX X-coordinate of image
     * @param sY Y-coordinate of image
     * @param scale Scale factor of image relative to texture size
     */
    public Image (Texture texture, float sX, float sY, float scale) {super(sX, sY, texture.width * scale, texture.height * scale, new TextureRegion(texture));}

    /**
     * Create image region representation
     * @param texture Texture
     * @param sX X-coordinate of image
     * @param sY Y-coordinate of image
     * @param width Width of image
     * @param height Height of image
     */
    public Image(Texture texture, float sX, float sY, float width, float height) {super(sX, sY, width, height, new TextureRegion(texture));}

    /**
     * Create image region representation
     * @param texture Texture
     */
    public Image (Texture texture) {super(0, 0, texture.width, texture.height, new TextureRegion(0, texture.height, texture.width, -texture.height, texture));}

    /**
     * Create image region representation
     * @param texture Texture
     * @param bounds Image bounds
     */
    public Image (Texture texture, Rectangle bounds) {super(bounds.x, bounds.y, bounds.width, bounds.height, new TextureRegion(texture));}
}
