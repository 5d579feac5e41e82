package io.syremex.graphics.textures;

import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;

/**
 * A rectangle of a texture in texture pixels, origin at its top-left with y growing down, and the
 * texture coordinates it maps to: u.x = x/textureWidth, u.y = (x+width)/textureWidth,
 * v.x = y/textureHeight, v.y = (y+height)/textureHeight. A negative height flips the region
 * vertically.
 */
public class TextureRegion implements Freeable {

  /**
   * u.x is the left U and u.y the right U.
   */
  public final Vector u = new Vector();
  /**
   * v.x is the V of origin y and v.y the V of origin y plus height.
   */
  public final Vector v = new Vector();
  /**
   * Mirrors the region horizontally: renders swap u.x and u.y.
   */
  public boolean inverted;

  /**
   * In texture pixels, and kept as floats. Size rounds width and height to whole pixels.
   */
  private final Vector origin = new Vector();
  private final Size size = new Size();
  private int textureWidth, textureHeight;

  public TextureRegion(float x, float y, float width, float height, float textureWidth, float textureHeight) {
    origin.to(x, y);
    // Size holds ints, so a width of 10.6 becomes 11, while the origin keeps its fraction.
    size.set(Math.round(width), Math.round(height));
    set(Math.round(textureWidth), Math.round(textureHeight));
  }

  public TextureRegion(float x, float y, float width, float height, Texture texture) {
    this(x, y, width, height, texture.width, texture.height);
  }

  /**
   * The whole texture.
   */
  public TextureRegion(Texture texture) {
    this(0f, 0f, texture.width, texture.height, texture);
  }

  /**
   * Writable: change it, then call set(int, int) to recompute u and v.
   */
  public Vector origin() {
    return origin;
  }

  /**
   * Writable: change it, then call set(int, int) to recompute u and v.
   */
  public Size size() {
    return size;
  }

  public int textureWidth() {
    return textureWidth;
  }

  public int textureHeight() {
    return textureHeight;
  }

  /**
   * Recomputes u and v from origin and size for a texture of the given size.
   */
  public void set(int textureWidth, int textureHeight) {
    this.textureWidth = textureWidth;
    this.textureHeight = textureHeight;
    // For example, x 64 and width 64 on a 256-wide texture give u.x 0.25 and u.y 0.5.
    u.x = origin.x / textureWidth;
    u.y = (origin.x + size.width) / textureWidth;
    v.x = origin.y / textureHeight;
    v.y = (origin.y + size.height) / textureHeight;
  }

  /**
   * Sets the horizontal offset to x (not added to it); scale converts pixels to U, usually
   * 1/textureWidth. U beyond 1 repeats with a REPEAT wrap.
   */
  public void offsetX(float x, float scale) {
    origin.x = x;
    // The stored texture size is left as it is, so a later set() recomputes u from this origin
    // with that size.
    u.x = x * scale;
    u.y = (x + size.width) * scale;
  }

  /**
   * Sets the vertical offset to y (not added to it); scale converts pixels to V, usually
   * 1/textureHeight.
   */
  public void offsetY(float y, float scale) {
    origin.y = y;
    // Like offsetX, this replaces the origin and leaves textureHeight unchanged.
    v.x = y * scale;
    v.y = (y + size.height) * scale;
  }

  /**
   * A region holds no GL or native resource, so this leaves it whole and usable: the texture it
   * maps is freed by its owner.
   */
  @Override
  public void free() {
  }
}
