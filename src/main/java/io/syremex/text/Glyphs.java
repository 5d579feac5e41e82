/*
 * Caches one Glyph per code point for a font and its fallbacks. On a miss, getGlyph or setGlyphs
 * caches a 1x1 placeholder at once and hands it to the manager. The manager's callback records the
 * chosen font index, or marks the glyph undisplayable if no bitmap came back. get and getWidth
 * only read the cache, while getGlyph, ready and drawableGlyphs fill it on a miss. Kerning comes
 * from the primary face, scaled by pixelScale.
 */
package io.syremex.text;

import io.syremex.collections.Map;
import io.syremex.lang.interfaces.Callback;

public class Glyphs {

    /**
     * Code points of line feed, carriage return, tab and space; the first three are skipped when
     * loading and counting glyphs.
     */
    public static final int n = 10;
    public static final int r = 13;
    public static final int t = "\t".codePointAt(0);
    public static final int s = " ".codePointAt(0);
    /**
     * Scratch slot overwritten by every getGlyph and ready call.
     */
    private Glyph glyph;
    private final Map<Integer, Glyph> glyphs;
    io.syremex.text.api.Font font;
    TextManagerApi manager;
    private float pixelScale;

    Glyphs(io.syremex.text.api.Font font, int size, TextManagerApi manager) {
        this.glyphs = new Map<>(size);
        this.font = font;
        this.manager = manager;
        pixelScale = font.getFace().pixelScalingFactor(font.size());
    }

    public void scale(float scale) {

        glyphs.forEach((u, g) -> {
            g.adjust(scale);
            return true;
        });
    }

    /**
     * Preloads glyphs for text, skipping LF, CR and tab; unlike getGlyph it passes a no-op
     * callback instead of manager::packGlyph. Null text does nothing.
     */
    public final void setGlyphs(String text) {
        if (text != null) {
            // we don't need to do anything upon glyph loading
            Callback<Glyph> callback = g -> {
            };

            int l = text.length();
            for (int i = 0; i < l; i += Character.charCount(text.codePointAt(i))) {
                // Steps by code point, so a surrogate pair is looked up once.
                int c = text.codePointAt(i);
                if (c != n && c != r && c != t) {
                    if (get(c) == null) addGlyph(c, callback);
                }
            }
        }
    }

    /**
     * Steps per char, so each half of a surrogate pair is fetched separately; an empty array gives
     * true, while the String overload gives false for empty input.
     */
    public final boolean ready(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            glyph = getGlyph(chars[i]);
            // A glyph that is still loading blocks readiness; one that can never be displayed does
            // not.
            if (glyph.displayable() && !glyph.drawable()) return false;
        }
        return true;
    }

    public final boolean ready(String string) {
        if (string == null || string.isEmpty()) return false;
        for (int i = 0, l = string.length(); i < l; i += Character.charCount(string.codePointAt(i))) {
            glyph = getGlyph(string.codePointAt(i));
            if (glyph.displayable() && !glyph.drawable()) return false;
        }
        return true;
    }

    public final Glyph get(int codePoint) {
        return glyphs.get(codePoint);
    }

    public final float kerning(int l0, int l1) {
        return font.getFace().kerning(l0, l1) * pixelScale;
    }

    /**
     * Sums cached widths only, with no kerning; uncached code points add nothing.
     */
    public final float getWidth(String text) {
        int l = text.length();

        float result = 0;
        for (int i = 0; i < l; i += Character.charCount(text.codePointAt(i))) {
            Glyph g = glyphs.get(text.codePointAt(i));
            if (g != null) result += g.width;
        }
        return result;
    }

    public final float getHeight(int fontIndex) {
        return font.get(fontIndex).getHeight();
    }

    final Glyph getGlyph(int codePoint) {
        if ((glyph = glyphs.get(codePoint)) == null) {
            glyph = addGlyph(codePoint, manager::packGlyph);
        }
        return glyph;
    }

    /**
     * @return the index of the font needed to display the glyph represented by {@code code_point}
     * -1 if not found
     */
    private int fontIndex(int code_point) {
        // the first font available in fonts that can display code_point
        int result = 0;
        if (manager.canDisplay(code_point, font)) return result;
        // Index 0 is the primary font, then one index per fallback in order: if only the second
        // fallback can display the code point, the result is 2.
        result++;
        for (io.syremex.text.api.Font f : font.getFallbacks()) {
            if (manager.canDisplay(code_point, f)) return result;
            result++;
        }
        return -1;
    }

    /**
     * The placeholder is cached before loading finishes, so later lookups return the same object;
     * inside the lambda, font is the index, shadowing the field.
     */
    private Glyph addGlyph(int codePoint, Callback<Glyph> loaded) {
        // a 1x1 placeholder glyph until the real glyph is ready
        Glyph result = new Glyph(0, 0, 1, 1);
        int font = fontIndex(codePoint);
        if (font < 0) {
            // no font can display it
            result.displayable(false);
        } else {
            manager.setGlyph(result, codePoint, this.font.get(font), g -> {
                g.setIndex(font);
                if (g.bitmap != null) loaded.run(g);
                else g.displayable(false);
            });

        }
        glyphs.put(codePoint, result);
        return result;
    }

    public int drawableGlyphs(String string) {
        int l = string.length();
        int result = 0;
        int spaces = 0;
        for (int i = 0; i < l; i += Character.charCount(string.codePointAt(i))) {
            int code_point = string.codePointAt(i);
            if (code_point != n && code_point != r && code_point != t) {
                if (code_point == s) spaces++;
                if (getGlyph(code_point).displayable()) result++;
            }
        }
        // Spaces were counted among the displayable glyphs, so they are removed here: with every
        // glyph displayable, "a b" gives 3 - 1 = 2.
        return result - spaces;
    }
}
