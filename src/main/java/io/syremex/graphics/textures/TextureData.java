/*
 * Plain holder of a texture's GL target, formats, bit depth, pixels and compressed flag.
 */
package io.syremex.graphics.textures;

import java.nio.ByteBuffer;

public class TextureData {

  public int internalFormat, format;
  public int target, bitDepth;
  public ByteBuffer buffer;
  public boolean compressed;

}
