/*
 * A typeface at one pixel size plus fallback fonts of the same size; in get(int), index 0 is this
 * font and 1 onward are the fallbacks. Ascent, descent and leading stay 0 and height stays -1
 * until GlyphRender renders the first glyph with this font and fills them in.
 */
package io.syremex.text;

import android.graphics.Typeface;

import io.syremex.collections.Array;

public class Font implements io.syremex.text.api.Font {

    public String id;

    private FontFace fontFace;

    private Typeface font;
    float height = -1;
    float ascent, descent, leading;

    private final int size;
    private Array<io.syremex.text.api.Font> fallbackFonts;

    int missingGlyph = 0;

    public Font(io.syremex.text.api.FontFace fontFace, int size) {
        // The face must be the io.syremex.text.FontFace class; any other api.FontFace makes this
        // cast throw.
        this.fontFace = (FontFace) fontFace;
        this.size = size;
        font = this.fontFace.get(size);
        // The id joins the typeface text, its style and the size, so the same face at two sizes
        // gets two ids.
        id = font.toString() + ":" + font.getStyle() + ":" + size;
        fallbackFonts = new Array<>(1);
    }

    @Override
    public void addFallback(io.syremex.text.api.FontFace fallBackFont) {
        fallbackFonts.add(new Font(fallBackFont, size));
    }

    @Override
    public float getLeading() {
        return leading;
    }

    @Override
    public float getAscent() {
        return ascent;
    }

    @Override
    public float getDescent() {
        return descent;
    }

    @Override
    public final float getHeight() {
        return height;
    }

    @Override
    public final float getHeight(int fallbackId) {
        // Unlike get(int), index 0 here is the first fallback, not this font.
        return ((Font) fallbackFonts.get(fallbackId)).height;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final io.syremex.text.api.FontFace getFace() {
        return fontFace;
    }

    @Override
    public final Array<io.syremex.text.api.Font> getFallbacks() {
        return fallbackFonts;
    }

    @Override
    public final io.syremex.text.api.Font get(int faceId) {
        return (faceId == 0) ? this : fallbackFonts.get(faceId - 1);
    }

    @Override
    public final Typeface get() {
        return font;
    }

    @Override
    public String toString(String text) {
        return text;
    }
}
