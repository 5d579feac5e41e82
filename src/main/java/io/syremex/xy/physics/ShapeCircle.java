/*
 * A circle given by a radius and a centre position, which it scales, moves, copies, compares and
 * writes to or reads from a DataFile. It also holds a JBox2D shape that callers set and fetch.
 */
package io.syremex.xy.physics;

import io.syremex.files.DataFile;
import io.syremex.math.geometry.Vector;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

public class ShapeCircle implements Shape
  {
  /**
   * Only setCachedShape changes this; scale, move and read leave it as it is, and clone does not
   * copy it.
   */
  private org.jbox2d.collision.shapes.Shape cache;

  public float radius = 1;
  public final Vector position = new Vector ();

  public ShapeCircle () { }

  @Override
  public org.jbox2d.collision.shapes.Shape cachedShape ()
    {
    return this.cache;
    }

  @Override
  public void setCachedShape (final org.jbox2d.collision.shapes.Shape shape)
    {
    this.cache = shape;
    }

  @Override
  public void scale (final float mul)
    {
    // The centre is scaled too, so scaling is about the origin: radius 1 at (2,0) scaled by 3
    // becomes radius 3 at (6,0).
    this.position.mul (mul);
    this.radius*=mul;
    }

  @Override
  public void move (final Vector offs)
    {
    this.position.add (offs);
    }

  @Override
  public Shape clone ()
    {
    final ShapeCircle clone = new ShapeCircle ();
    clone.position.to (this.position);
    clone.radius = this.radius;
    return clone;
    }

  @Override
  public boolean equals (final Object obj)
    {
    if (!(obj instanceof ShapeCircle))
      return false;
    final ShapeCircle other = (ShapeCircle)obj;
    // Comparing bit patterns makes NaN equal NaN, while 0.0f and -0.0f count as different.
    if (Float.floatToIntBits (this.radius)!=Float.floatToIntBits (other.radius))
      return false;
    return this.position.equals (other.position);
    }

  @Override
  public String toString ()
    {
    final ToStringBuilder tsb = new ToStringBuilder (this);
    tsb.append ("position", this.position);
    tsb.append ("radius", this.radius);
    return tsb.toString ();
    }

  @Override
  public void write (final DataFile out) throws IOException
    {
    // Position first, then radius; read takes them back in this same order.
    out.write (this.position);
    out.writeFloat (radius);
    }

  @Override
  public void read (final DataFile in) throws IOException
    {
    in.read (this.position);
    this.radius = in.readFloat ();
    }

  @Override
  public String extension ()
    {
    return getClass ().getName ();
    }
  }
