package io.syremex.graphics.textures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.util.Buffers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Makes GL texture objects and fills them. decodePNG needs no GL and may run on any thread; create,
 * read and load call GL and run on the GL thread.
 */
public final class TextureLoader {

  /**
   * Values of the GL enums of the same names. The filter checks below rely on their order: the
   * four mipmap min filters run from 0x2700 to 0x2703, and the plain filters GL_NEAREST and
   * GL_LINEAR lie below them.
   */
  private static final int GL_TEXTURE_MAG_FILTER = 0x2800;
  private static final int GL_TEXTURE_MIN_FILTER = 0x2801;
  private static final int GL_TEXTURE_WRAP_S = 0x2802;
  private static final int GL_TEXTURE_WRAP_T = 0x2803;
  private static final int GL_NEAREST = 0x2600;
  private static final int GL_NEAREST_MIPMAP_NEAREST = 0x2700;
  private static final int GL_LINEAR_MIPMAP_LINEAR = 0x2703;
  private static final int GL_UNPACK_ALIGNMENT = 0x0CF5;

  /**
   * Sets up t.data, keeping one a decode has already filled, and makes the GL texture object with
   * the given parameters, registered with OGL. With mipmaps a plain min filter becomes its mipmap
   * form, and the upload then builds the levels. loadNow does not change anything here: the GL
   * object is always made, since the parameters are kept nowhere else; the upload is read's part.
   */
  public static void create(Texture t, int target, int minFilter, int magFilter, int wrapS, int wrapT, boolean mipmaps, boolean loadNow) {
    if (t.data == null) t.data = new TextureData();
    t.data.target = target;

    // Any filter below 0x2700 counts as plain. GL_NEAREST becomes GL_NEAREST_MIPMAP_NEAREST, and
    // every other plain filter becomes GL_LINEAR_MIPMAP_LINEAR.
    if (mipmaps && minFilter < GL_NEAREST_MIPMAP_NEAREST)
      minFilter = minFilter == GL_NEAREST ? GL_NEAREST_MIPMAP_NEAREST : GL_LINEAR_MIPMAP_LINEAR;

    t.id = OpenGL.glGenTextures(1)[0];
    // glTexParameteri acts on the texture bound to target, so t is bound first.
    final int previous = bind(t);
    OpenGL.glTexParameteri(target, GL_TEXTURE_MIN_FILTER, minFilter);
    OpenGL.glTexParameteri(target, GL_TEXTURE_MAG_FILTER, magFilter);
    OpenGL.glTexParameteri(target, GL_TEXTURE_WRAP_S, wrapS);
    OpenGL.glTexParameteri(target, GL_TEXTURE_WRAP_T, wrapT);
    unbind(t, previous);

    OGL.addTexture(t);
  }

  /**
   * Decodes the stream into t.data, width and height, and uploads it when loadNow is set.
   */
  public static void read(Texture t, InputStream is, boolean loadNow) throws IOException {
    decodePNG(t, is);
    read(t, loadNow);
  }

  /**
   * Uploads the pixels already in t.data.buffer (tightly packed rows, first row at V 0) when
   * loadNow is set; otherwise they stay in the buffer for a later call. The buffer is kept.
   */
  public static void read(Texture t, boolean loadNow) {
    if (!loadNow) return;

    final TextureData data = t.data;
    final int previous = bind(t);
    // Rows are read tightly packed. The default alignment of 4 would skip bytes at the end of each
    // row whose byte length is not a multiple of 4, such as a 3-pixel RGB row of 9 bytes.
    OpenGL.glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
    OpenGL.glTexImage2D(data.target, 0, data.internalFormat, t.width, t.height, 0, data.format, OpenGL.GL_UNSIGNED_BYTE, data.buffer);

    // A mipmap min filter, set by create, needs the levels or the texture is incomplete.
    final int minFilter = OpenGL.glGetTexParameteri(data.target, GL_TEXTURE_MIN_FILTER);
    // Only the four mipmap filters, 0x2700 to 0x2703, fall in this range.
    if (minFilter >= GL_NEAREST_MIPMAP_NEAREST && minFilter <= GL_LINEAR_MIPMAP_LINEAR)
      OpenGL.glGenerateMipmap(data.target);
    unbind(t, previous);
  }

  /**
   * Decodes and uploads the stream; a null stream allocates empty width by height storage in
   * t.data's format instead.
   */
  public static void load(Texture t, InputStream is) throws IOException {
    if (is != null) {
      read(t, is, true);
      return;
    }
    // t.data must already hold target, format and internalFormat, and t.width and t.height must be
    // set. Of the methods here, only a decode sets the formats and the size.
    final TextureData data = t.data;
    final int previous = bind(t);
    OpenGL.glTexImage2D(data.target, 0, data.internalFormat, t.width, t.height, 0, data.format, OpenGL.GL_UNSIGNED_BYTE, 0L);
    unbind(t, previous);
  }

  /**
   * Decodes an image (PNG, or any format BitmapFactory reads) into t.data.buffer as RGBA bytes,
   * not premultiplied, top row first, and sets width, height and the format. No GL: safe off the
   * GL thread.
   *
   * @throws IOException when the stream is null (a missing asset) or not a readable image.
   */
  public static void decodePNG(Texture t, InputStream is) throws IOException {
    if (is == null) throw new IOException("No image stream");
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // A decoder can still pick another config. The check after decoding converts it.
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    // Straight alpha keeps each color at its stored value. Premultiplied, a half-transparent white
    // would be stored as 128 rather than 255.
    options.inPremultiplied = false;

    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
    if (bitmap == null) throw new IOException("Not a readable image");

    // A copy brings any other config to 4 bytes per pixel. The first bitmap is released whether or
    // not the copy succeeds.
    if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
      final Bitmap decoded = bitmap;
      bitmap = decoded.copy(Bitmap.Config.ARGB_8888, false);
      decoded.recycle();
      if (bitmap == null) throw new IOException("Cannot convert the image to RGBA");
    }

    try {
      // ARGB_8888 keeps its bytes in R, G, B, A order, which is GL's RGBA with unsigned bytes.
      final ByteBuffer pixels = Buffers.byteBuffer(bitmap.getByteCount());
      // The copy leaves the position at the end, so it is flipped back to 0 for the upload to read
      // from the first pixel.
      bitmap.copyPixelsToBuffer(pixels);
      ((Buffer) pixels).flip();

      if (t.data == null) t.data = new TextureData();
      t.data.buffer = pixels;
      t.data.format = Texture.RGBA;
      t.data.internalFormat = Texture.RGBA;
      t.data.compressed = false;

      t.width = bitmap.getWidth();
      t.height = bitmap.getHeight();
    } finally {
      // The pixels have been copied out, so the bitmap is released even when a later step throws.
      bitmap.recycle();
    }
  }

  /** Binds t and returns the texture it took the place of on the active unit. */
  private static int bind(Texture t) {
    final int previous = OGL.currentTexture();
    // A texture without a unit binds on the active one, which unbind gives back its texture.
    if (t.unit >= 0) OGL.activeTexture(t.unit);
    OGL.bindTexture(t.data.target, t.id);
    return previous;
  }

  private static void unbind(Texture t, int previous) {
    // A texture with a unit stays bound on that unit. Only a texture without a unit gets the
    // previous binding back.
    if (t.unit < 0) OGL.bindTexture(t.data.target, previous);
  }
}
