/*
 * An atlas region holding glyph nodes, their pixel buffer, a bin packer and the resulting texture.
 */
package io.syremex.text;

import io.syremex.collections.Array;
import io.syremex.graphics.textures.Texture;
import io.syremex.math.algorithms.packing.BinPacker;
import io.syremex.math.algorithms.packing.Rectangle;

import java.nio.ByteBuffer;

public class GlyphsAtlas extends Rectangle {

    ByteBuffer data;
    int index;
    int packedHeight;
    int packedWidth;
    BinPacker<AtlasNode> packer;

    public Texture texture;
    Array<AtlasNode> unpacked;
    Array<AtlasNode> glyphs;

    GlyphsAtlas(Array<AtlasNode> glyphs, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.glyphs = glyphs;
    }

    /**
     * Drops the node lists and the packer but keeps data and texture; free calls delete on the
     * texture.
     */
    public void clear() {
        glyphs = null;
        unpacked = null;
        packer = null;
    }

    public void free() {
        texture.delete();
    }
}
