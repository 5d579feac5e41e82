/*
 * Maps alignment codes to layouts: 1 is center, 2 is end or bottom, and any other value is start
 * or top.
 */
package io.syremex.text;

public enum Layout {

    START, CENTER, END, TOP, BOTTOM;

    public static Layout vertical(int align) {
        if (align == 1) return CENTER;
        else if (align == 2) return BOTTOM;
        return TOP;
    }

    public static Layout horizontal(int align) {
        if (align == 1) return CENTER;
        else if (align == 2) return END;
        return START;
    }
}
