/*
 * A rectangle to be packed into a glyph atlas. It carries its source image, and packing later sets
 * its texture index and region.
 */
package io.syremex.text;

import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.algorithms.packing.Rectangle;
import io.syremex.math.algorithms.sorting.Sortable;

public class AtlasNode extends Rectangle implements Sortable {

    public TextureRegion region;

    public int textureIndex;

    public io.syremex.text.api.BitmapImage image;

    AtlasNode() {

    }

    AtlasNode(io.syremex.text.api.BitmapImage image, int x, int y, int width, int height) {
        super(x, y, width, height);

        this.image = image;
    }

    /**
     * Scales only the size, not x and y; a factor of 2 turns a 10 by 12 node into 20 by 24.
     */
    public void adjust(float factor) {
        width *= factor;
        height *= factor;
    }

    /**
     * Sorting before packing orders nodes by this value, the image width, so image must still be
     * set.
     */
    @Override
    public int sortingValue() {
        return image.getWidth();
    }

    public void free() {
        image.flush();
        image = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append("{ x: ").append(x);
        sb.append(", y: ").append(y);
        sb.append(", width: ").append(width);
        sb.append(", height: ").append(height).append(" }");

        if (region != null)
            sb.append(" region: ").append(region);

        sb.append("\n");

        return sb.toString();
    }
}
