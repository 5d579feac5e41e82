/*
 * Holds a glyph index and its advance; set copies both from another instance.
 */
package io.syremex.text;

public class GlyphData {
    public int index;
    public float advance;

    public GlyphData() {

    }

    public void set(GlyphData other) {
        index = other.index;
        advance = other.advance;
    }
}
