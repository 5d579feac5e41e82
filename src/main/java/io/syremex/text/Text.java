/*
 * Holds a string and its layout; width and height read 0 until a layout is assigned.
 */
package io.syremex.text;

public class Text {

    public String value;
    boolean set;
    TextLayout layout;

    public Text(String value) {
        this.value = value;
    }

    public final float getWidth() {
        if (layout == null) return 0;
        return layout.width;
    }

    public final float getHeight() {
        if (layout == null) return 0;
        return layout.height;
    }

    public final String getValue() {
        return value;
    }
}
