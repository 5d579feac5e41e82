/*
 * Shared base for glyph renderers. Subclasses render glyphs, text and atlas images, while pack()
 * lays out atlas nodes with one reused RectanglePacker and gives each packed node its texture
 * region. freeUpResources drops the packer so that the next pack builds a new one.
 */
package io.syremex.text;

import io.syremex.collections.Array;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Callback;
import io.syremex.math.MathUtils;
import io.syremex.math.algorithms.packing.RectanglePacker;
import io.syremex.math.algorithms.sorting.Sort;

import java.util.Iterator;

public abstract class GlyphRenderApi {
    private RectanglePacker<AtlasNode> rectPacker;

    abstract void setGlyph(Glyph glyph, int glyphId, io.syremex.text.api.Font font, Callback<Glyph> glyphCallback);

    public abstract void getAtlas(Array<AtlasNode> glyphs, int depth, int atlasWidth, int atlasHeight, boolean scale, boolean area, Callback<GlyphsAtlas> callback);

    public abstract void getParagraph(String value, int breakLength, int align, io.syremex.text.api.Font font, float zoom, Callback<TextImage> callback);

    public abstract void getText(String value, io.syremex.text.api.Font font, float zoom, Callback<TextImage> callback);

    GlyphsAtlas pack(Array<AtlasNode> glyphs, int textureIndex, int atlasWidth, int atlasHeight, boolean scale, boolean area) {
        // With area set, nodes are sorted by sortingValue, the image width, before packing.
        if (area) {
            new Sort<AtlasNode>().shell(glyphs);
        }

        // all glyphs are added at once; if they don't fit, the atlas grows and packing is retried
        if (rectPacker == null) {
            rectPacker = new RectanglePacker<>(atlasWidth, atlasHeight, 1);
        } else {
            rectPacker.reset(atlasWidth, atlasHeight, 1);
        }

        rectPacker.add(glyphs);

        if (!rectPacker.pack()) {
            // With scale, a failed pack is retried with both sides doubled and clamped to
            // MAX_TEXTURE_SIZE, so 256 by 256 becomes 512 by 512, and the retry skips sorting.
            // Without scale, or once both sides reach the limit, the partial result is kept.
            if (scale && (atlasWidth < TextManagerApi.MAX_TEXTURE_SIZE || atlasHeight < TextManagerApi.MAX_TEXTURE_SIZE)) {
                //grow when needed
                return pack(glyphs, textureIndex,
                    MathUtils.clamp(atlasWidth*2, atlasWidth, TextManagerApi.MAX_TEXTURE_SIZE),
                    MathUtils.clamp(atlasHeight*2, atlasHeight, TextManagerApi.MAX_TEXTURE_SIZE),
                        true, false);
            }
        }

        Array<AtlasNode> packed = rectPacker.packed();
        Array<AtlasNode> unpacked = rectPacker.unpacked();

        // With scale, the atlas takes the next power of two of the extent actually used, so a used
        // area of 300 by 120 gives 512 by 128.
        atlasWidth = (scale) ? MathUtils.nextPowerOfTwo(rectPacker.width()) : atlasWidth;
        atlasHeight = (scale) ? MathUtils.nextPowerOfTwo(rectPacker.height()) : atlasHeight;

        TextureRegion region;
        Iterator<AtlasNode> it = packed.iterator();
        while (it.hasNext()) {
            AtlasNode glyph = it.next();
            glyph.textureIndex = textureIndex;
            // The region uses the image size rather than the node's width and height, which
            // adjust() may have scaled.
            region = new TextureRegion(glyph.x, glyph.y, glyph.image.getWidth(), glyph.image.getHeight(), atlasWidth, atlasHeight);
            glyph.region = region;
        }

        GlyphsAtlas atlas = new GlyphsAtlas(packed, 0, 0, atlasWidth, atlasHeight);
        atlas.index = textureIndex;
        atlas.packedWidth = rectPacker.width();
        atlas.packedHeight = rectPacker.height();
        // Nodes that did not fit are returned in unpacked and get no region or texture index.
        atlas.unpacked = unpacked;

        return atlas;
    }

    void freeUpResources() {
        rectPacker = null;
    }

    abstract boolean canDisplay(int codePoint, io.syremex.text.api.Font font);

    public void free() {

    }
}
