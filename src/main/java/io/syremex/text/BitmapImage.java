package io.syremex.text;

import android.graphics.Bitmap;

/**
 * An Android Bitmap as the text code's pixel storage.
 */
public class BitmapImage implements io.syremex.text.api.BitmapImage {

    private final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        // Holds the given bitmap itself, so recycling it elsewhere affects this image too.
        this.bitmap = bitmap;
    }

    /**
     * Pixels are copied out of the bitmap when a texture is made, so nothing is pending here;
     * flushing releases the bitmap's pixels, and the image is not drawn again afterwards.
     */
    @Override
    public void flush() {
        // Afterwards, get() returns a recycled bitmap whose pixels can no longer be read.
        bitmap.recycle();
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
