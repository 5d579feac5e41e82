/*
 * An atlas node for one rendered glyph. GlyphRender fills in its size, advance and pixel bytes,
 * packing later sets its region, and drawable() becomes true once that region exists.
 */
package io.syremex.text;

import io.syremex.tasks.Task;

import java.nio.ByteBuffer;

public class Glyph extends AtlasNode {
    float lsb;
    float rsb;

    float advance;
    ByteBuffer bitmap;

    private int fontIndex;
    private volatile boolean displayable;

    Task task;

    {
        // fontIndex stays -1 until setIndex is called, and displayable starts true.
        fontIndex = -1;
        displayable = true;
    }

    public Glyph() {

    }

    public Glyph(int x, int y, int width, int height) {
        super(null, x, y, width, height);
    }

    void setIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public final boolean drawable() {
        return (region != null);
    }

    final boolean displayable() {
        return displayable;
    }

    int getFontIndex() {
        return fontIndex;
    }

    void displayable(boolean displayable) {
        this.displayable = displayable;
    }
}
