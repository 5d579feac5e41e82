package io.syremex.graphics.textures;

import android.graphics.Bitmap;

import io.syremex.graphics.context.OpenGL;
import io.syremex.log.Logger;
import io.syremex.util.Buffers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class TextureUtils {

  /**
   * Reads width by height RGBA pixels of the bound framebuffer and writes them to path as a PNG,
   * top row first (GL reads the bottom row first). A write failure is logged.
   */
  public static void fbToPNG(int width, int height, String path) {
    // Each RGBA pixel takes 4 bytes, so an 800-wide framebuffer gives 3,200-byte rows.
    final int row = width * 4;
    final ByteBuffer pixels = Buffers.byteBuffer(row * height);
    OpenGL.glReadPixels(0, 0, width, height, Texture.RGBA, OpenGL.GL_UNSIGNED_BYTE, pixels);

    final ByteBuffer flipped = Buffers.byteBuffer(row * height);
    final byte[] line = new byte[row];
    // Rows are copied from last to first, so the bottom row GL returned first ends up last in the
    // image.
    for (int y = height - 1; y >= 0; --y) {
      ((Buffer) pixels).position(y * row);
      pixels.get(line);
      flipped.put(line);
    }
    ((Buffer) flipped).flip();

    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // flipped was flipped back to position 0, so the copy starts at the top row.
    bitmap.copyPixelsFromBuffer(flipped);
    try (FileOutputStream out = new FileOutputStream(path)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      Logger.trace(e);
    } finally {
      bitmap.recycle();
    }
  }
}
