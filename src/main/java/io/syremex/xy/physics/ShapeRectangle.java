/*
 * A rectangle given by a centre, a size and an angle, which it scales, moves, copies, compares and
 * writes to or reads from a DataFile, alongside a settable JBox2D shape cache. The size starts at
 * 0.5 on both axes and the angle at 0.
 */
package io.syremex.xy.physics;

import io.syremex.files.DataFile;
import io.syremex.math.geometry.Vector;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

public class ShapeRectangle implements Shape
  {
  private org.jbox2d.collision.shapes.Shape cache;

  public final Vector center = new Vector ();
  public final Vector size = new Vector (1f/2, 1f/2);
  public float angle = 0;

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
    // Centre and size both scale from the origin, and the angle is unchanged. For example, centre
    // (1,2) and size (0.5,0.5) scaled by 2 become (2,4) and (1,1).
    this.center.mul (mul);
    this.size.mul (mul);
    }

  @Override
  public void move (final Vector offs)
    {
    // Only the centre is offset; the size and angle stay the same.
    this.center.add (offs);
    }

  @Override
  public Shape clone ()
    {
    final ShapeRectangle clone = new ShapeRectangle ();
    clone.center.to (this.center);
    clone.size.to (this.size);
    clone.angle = this.angle;
    return clone;
    }

  @Override
  public boolean equals (final Object obj)
    {
    if (this==obj)
      return true;
    if (!(obj instanceof ShapeRectangle))
      return false;
    final ShapeRectangle other = (ShapeRectangle)obj;
    // Bitwise float comparison, so NaN matches NaN while 0.0f and -0.0f do not.
    if (Float.floatToIntBits (this.angle)!=Float.floatToIntBits (other.angle))
      return false;
    if (!this.size.equals (other.size))
      return false;
    return this.center.equals (other.center);
    }

  @Override
  public String toString ()
    {
    final ToStringBuilder tsb = new ToStringBuilder (this);
    tsb.append ("center", this.center);
    tsb.append ("size", this.size);
    tsb.append ("angle", this.angle);
    return tsb.toString ();
    }

  @Override
  public void write (final DataFile out) throws IOException
    {
    // Centre, then size, then angle; read must take them back in this order.
    out.write (this.center);
    out.write (this.size);
    out.writeFloat (this.angle);
    }

  @Override
  public void read (final DataFile in) throws IOException
    {
    in.read (this.center);
    in.read (this.size);
    this.angle = in.readFloat ();
    }

  @Override
  public String extension ()
    {
    return getClass ().getName ();
    }
  }
