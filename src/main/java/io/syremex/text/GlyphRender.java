/*
 * Renders single glyphs, whole strings and packed glyph atlases with Android Paint and Canvas into
 * ARGB_8888 bitmaps. It then copies the pixels into byte buffers and recycles the bitmaps. Each
 * shown method calls its callback directly on the calling thread. setGlyph also fills in a font's
 * metrics the first time that font is used.
 */
package io.syremex.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import io.syremex.collections.Array;
import io.syremex.lang.interfaces.Callback;
import io.syremex.util.Buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;

/** Uses Android Graphics framework for rendering, cant be run without emulator / Android device */
final class GlyphRender extends GlyphRenderApi {

    private Util util;

    {
        util = new Util();
    }

    @Override
    void setGlyph(Glyph glyph, int codePoint, io.syremex.text.api.Font font, Callback<Glyph> callback) {
        final Font fnt = (Font) font;

        String glyphValue = new String(new int[] {codePoint}, 0, 1);

        // The flags are separate bits, so adding them gives the same value as combining them with
        // OR.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG + Paint.LINEAR_TEXT_FLAG + Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(fnt.get());
        paint.setTextSize(fnt.size());
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.LEFT);

        Paint.FontMetrics fm = paint.getFontMetrics();

        // A height below 0 marks a font whose metrics are not set yet. Ascent is stored as a
        // positive number, so ascent -28, descent 7 and leading 0 give a height of 35.
        if (fnt.height < 0) {
            fnt.leading = fm.leading;
            fnt.descent = fm.descent;
            fnt.ascent = -fm.ascent;
            fnt.height = (float) Math.ceil(fnt.leading + fnt.descent + fnt.ascent);
            fnt.missingGlyph = 32;
        }

        float baseline = -paint.ascent();
        float width[] = new float[1];
        paint.getTextWidths(glyphValue, 0, 1, width);

        float advance = width[0];
        // An advance of 12.3 pixels gives a 13 pixel wide bitmap.
        int bitmapWidth = (int) Math.ceil(advance);
        // The bitmap is as tall as the ascent plus the descent and the text is drawn on the
        // baseline, so the whole glyph fits inside the bitmap.
        int bitmapHeight = (int) Math.ceil(baseline + paint.descent());

        // A glyph with no width or height returns here without calling the callback, so the caller
        // gets no result for it.
        if (bitmapWidth <= 0)
            return;
        if (bitmapHeight <= 0)
            return;

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(glyphValue, 0, baseline, paint);

        // The position is reset to 0,0; packing assigns the atlas position later.
        glyph.set(0, 0, bitmapWidth, bitmapHeight);
        glyph.advance = advance;
        glyph.bitmap = imageToByteBuffer(new BitmapImage(bitmap));

        callback.run(glyph);
    }

    @Override
    public void getText(String value, io.syremex.text.api.Font font, float zoom, Callback<TextImage> callback) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTypeface((Typeface) font.get());
        paint.setTextSize(font.size());
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.LEFT);

        float baseline = -paint.ascent();

        // Adding 0.5 before the int cast rounds to the nearest pixel, so a text width of 40.6
        // gives 41.
        Bitmap bitmap = Bitmap.createBitmap(
                (int) ((paint.measureText(value) + 0.5f)),
                (int) ((baseline + paint.descent() + 0.5f)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(value, 0, baseline, paint);

        final TextImage image = new TextImage(new BitmapImage(bitmap), value);
        image.mul(zoom);
        image.value = null;

        callback.run(image);
    }

    /* paragraph support has been removed, the callback always gets null */
    @Override
    @Deprecated
    public void getParagraph(String value, int breakLength, int align, io.syremex.text.api.Font font, float zoom, Callback<TextImage> callback) {
        callback.run(null);
    }
    
    @Override
    public void getAtlas(Array<AtlasNode> glyphs, int depth, int atlasWidth, int atlasHeight, boolean scale, boolean area, Callback<GlyphsAtlas> callback) {
        GlyphsAtlas atlas = pack(glyphs, depth, atlasWidth, atlasHeight, scale, area);
        atlas.data = imageToByteBuffer(createImage(atlas.glyphs, (int) atlas.width, (int) atlas.height));

        callback.run(atlas);
    }

    @Override
    boolean canDisplay(int codePoint, io.syremex.text.api.Font font) {
        return util.canDisplay((Typeface) font.get(), codePoint);
    }

    private BitmapImage createImage(Array<AtlasNode> glyphs, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Iterator<AtlasNode> it = glyphs.iterator();
        while (it.hasNext()) {
            AtlasNode glyph = it.next();
            if (glyph != null) {
                // Every node is drawn at its packed x and y.
                canvas.drawBitmap((Bitmap) glyph.image.get(), glyph.x, glyph.y, null);
                // Each node's image is freed right after it is drawn, so these nodes cannot be
                // drawn into another atlas.
                glyph.free();
            }
        }

        return new BitmapImage(bitmap);
    }

    private ByteBuffer imageToByteBuffer(BitmapImage bitmap) {
        // With ARGB_8888 the byte count is 4 per pixel, so a 13 by 35 glyph needs 1820 bytes.
        ByteBuffer buffer = Buffers.byteBuffer(bitmap.get().getByteCount());
        // Copying advances the position; the flip after it sets the limit to the bytes copied and
        // moves the position back to 0, so readers start at the first pixel.
        bitmap.get().copyPixelsToBuffer(buffer);
        ((Buffer) buffer).flip();
        // The bitmap is recycled here, so the BitmapImage passed in must not be used afterwards.
        bitmap.get().recycle();

        return buffer;
    }

    @Override
    public void free() {
        util = null;

        super.free();
    }
}
