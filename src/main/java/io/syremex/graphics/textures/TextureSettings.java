package io.syremex.graphics.textures;

import io.syremex.graphics.context.OpenGL;

/**
 * GL parameters of a texture; the defaults match new Texture(InputStream): 2D, linear filters,
 * clamped to the edges, no mipmaps.
 */
public class TextureSettings {

  public int target = OpenGL.GL_TEXTURE_2D;
  public int minFilter = OpenGL.GL_LINEAR;
  /**
   * The magnification filter.
   */
  public int maxFilter = OpenGL.GL_LINEAR;
  public int wrapS = OpenGL.GL_CLAMP_TO_EDGE;
  public int wrapT = OpenGL.GL_CLAMP_TO_EDGE;
  /**
   * When passed to TextureLoader.create, this turns a plain min filter into its mipmap form.
   */
  public boolean mipmaps;

}
