/*
 * Decides whether a typeface draws a real glyph for a codepoint by comparing it with
 * FALLBACK_CHARACTER_STRING. It compares widths first and renders both strings only when they tie.
 * The paint, bitmap, canvas and pixel arrays are reused across calls; canDisplay sets the typeface
 * that the rendering copies.
 */
package io.syremex.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Arrays;

class Util {
    /**
     * Opaque black background and white text, so drawn glyph pixels stand out from the cleared
     * canvas.
     */
    private static final int BACKGROUND_COLOR = 0xFF000000;
    private static final int FOREGROUND_COLOR = 0xFFFFFFFF;
    private static final String FALLBACK_CHARACTER_STRING = "\uFFFE";
    private static final int TEST_FONT_SIZE = 10;

    private final TextPaint paint = new TextPaint();
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final int[] mTargetGlyphPixels, mFallbackGlyphPixels;

    Util(){
        paint.setTextSize(TEST_FONT_SIZE);
        paint.setColor(FOREGROUND_COLOR);
        bitmap = Bitmap.createBitmap(
                TEST_FONT_SIZE,
                TEST_FONT_SIZE,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        mTargetGlyphPixels = new int[TEST_FONT_SIZE * TEST_FONT_SIZE];
        mFallbackGlyphPixels = new int[TEST_FONT_SIZE * TEST_FONT_SIZE];
    }

    boolean canDisplay(Typeface typeface, int codepoint) {
        // check width first, then the render result.
        final String str = new String(new int[]{codepoint}, 0, 1);
        // Zero width counts as not displayable.
        paint.setTypeface(typeface);
        final float targetWidth = paint.measureText(str);
        if (targetWidth == 0) {
            return false;
        }

        float fallbackWidth = paint.measureText(FALLBACK_CHARACTER_STRING);

        // Different widths already prove a distinct glyph, so rendering is skipped.
        if (targetWidth != fallbackWidth) {
            return true;
        }

        // On equal widths, the codepoint counts as displayable only if its pixels differ from the
        // fallback's.
        renderGlyphInternal(FALLBACK_CHARACTER_STRING, mFallbackGlyphPixels);
        renderGlyphInternal(str, mTargetGlyphPixels);

        return !Arrays.equals(mTargetGlyphPixels, mFallbackGlyphPixels);
    }
    /**
     * Clears the bitmap so the previous glyph does not remain, lays out with a copy of the paint
     * wrapped at 10 pixels, and reads rows with a stride of 10.
     */
    private final void renderGlyphInternal(String str, int[] pixels) {
        canvas.drawColor(BACKGROUND_COLOR);
        // implicitly assume the string has no markup
        final StaticLayout layout = new StaticLayout(str, new TextPaint(paint), TEST_FONT_SIZE,
                Layout.Alignment.ALIGN_NORMAL, 1.0f,
                0.0f, false);
        layout.draw(canvas);
        bitmap.getPixels(pixels, 0, TEST_FONT_SIZE,
                0 /* x */, 0 /* y */, TEST_FONT_SIZE, TEST_FONT_SIZE);
    }
}
