package io.syremex.graphics.textures;

import android.graphics.Bitmap;

import io.syremex.graphics.context.OpenGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureLoaderTest {

    /**
     * ARGB ints, the form BufferedImage and Bitmap both take. The last is white with alpha 0x80,
     * which is 128.
     */
    private static final int[] COLORS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0x80FFFFFF };

    /** A 2x2 PNG: red, green / blue, white at half alpha. */
    private static InputStream png() throws IOException {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        // A scansize of 2 is the row width: red and green fill the top row, blue and white the
        // bottom row.
        image.setRGB(0, 0, 2, 2, COLORS, 0, 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void decodesStraightAlphaPixelsTopRowFirst() throws IOException {
        Texture t = new Texture();

        TextureLoader.decodePNG(t, png());

        assertEquals(2, t.width);
        assertEquals(2, t.height);
        assertEquals(Texture.RGBA, t.data.format);
        assertEquals(Texture.RGBA, t.data.internalFormat);
        assertFalse(t.data.compressed);

        // The same colours as ARGB_8888 stores them, not premultiplied. That layout is R, G, B, A
        // on Android; Robolectric's native runtime on a desktop keeps B, G, R, A.
        Bitmap expected = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // This is set before setPixels so the half-alpha pixel is stored straight, not
        // premultiplied.
        expected.setPremultiplied(false);
        expected.setPixels(COLORS, 0, 2, 0, 0, 2, 2);
        // 2 x 2 pixels at 4 bytes each is 16.
        ByteBuffer bytes = ByteBuffer.allocate(16);
        expected.copyPixelsToBuffer(bytes);
        // ByteBuffer.equals compares only the remaining bytes, so the position goes back to 0 with
        // the limit at 16.
        bytes.flip();

        assertEquals(bytes, t.data.buffer);
        // Half alpha over white stays white: 255 in every colour byte, 128 in the alpha byte.
        assertEquals(255, t.data.buffer.get(12) & 0xFF);
        assertEquals(128, t.data.buffer.get(15) & 0xFF);
    }

    @Test(expected = IOException.class)
    public void aStreamThatIsNoImageFails() throws IOException {
        // Three bytes that are no PNG.
        TextureLoader.decodePNG(new Texture(), new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
    }

    @Test
    public void creatingOnTheGlThreadKeepsTheDecodedPixels() throws IOException {
        // GameAssets: decode on a worker, then create and upload on the GL thread.
        Texture t = new Texture();
        TextureLoader.decodePNG(t, png());
        TextureData decoded = t.data;
        ByteBuffer pixels = decoded.buffer;

        TextureLoader.create(t, OpenGL.GL_TEXTURE_2D, OpenGL.GL_LINEAR, OpenGL.GL_LINEAR,
                OpenGL.GL_CLAMP_TO_EDGE, OpenGL.GL_CLAMP_TO_EDGE, false, true);
        // create and read must keep the decoded TextureData and its buffer, with all 16 bytes
        // still remaining.
        TextureLoader.read(t, true);

        assertSame(decoded, t.data);
        assertSame(pixels, t.data.buffer);
        assertEquals(16, pixels.remaining());
        assertEquals(2, t.width);
    }
}
