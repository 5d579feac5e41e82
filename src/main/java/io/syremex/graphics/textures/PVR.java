/*
 * Public holder of image header values (dimensions, format, faces, mipmap count, metadata and
 * computed sizes), with no behaviour of its own.
 */
package io.syremex.graphics.textures;

public class PVR {

  public int width;
  public int height;
  public int version;
  public int flags;
  public int pixelFormat;
  public int colorSpace;
  public int channelType;

  public int depth;
  public int numFaces;
  public int mipMapCount;
  public int metadataSize;

  public int bpp;
  public int surfaceSize;
  public int size;

}
