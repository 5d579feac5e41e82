/*
 * A polygon stored as a list of vertices plus an array that points at the same Vector objects, so
 * a change through one shows in the other. Clone and read build both together, while the count
 * constructor and addVertex fill only the list. Scale and move change each vertex in place and do
 * nothing when the list is null.
 */
package io.syremex.xy.physics;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import io.syremex.math.geometry.Vector;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

public class ShapePolygon implements Shape
  {
  private org.jbox2d.collision.shapes.Shape cache;

  /**
   * When built by clone or read, this array holds the same Vector instances as vertices; it stays
   * null after the count constructor and does not grow when addVertex adds to the list.
   */
  public Vector[] verticesDirect;
  public Array<Vector> vertices;

  public ShapePolygon ()
    {
    }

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

  /**
   * addVertex needs a list, which is created here, by clone or by read; the no-argument
   * constructor leaves it null.
   */
  public ShapePolygon (final int countElements)
    {
    this.vertices = new Array<> (countElements);
    }

  public void addVertex (final float x, final float y)
    {
    this.vertices.add (new Vector (x, y));
    }

  @Override
  public void scale (final float mul)
    {
    if (this.vertices!=null)
      for (final Vector v : this.vertices)
        v.mul (mul);
    }

  @Override
  public void move (final Vector offs)
    {
    if (this.vertices!=null)
      for (final Vector v : this.vertices)
        v.add (offs);
    }

  @Override
  public Shape clone ()
    {
    final ShapePolygon clone = new ShapePolygon ();
    if (this.vertices!=null)
      {
      final int size = this.vertices.size ();
      clone.vertices = new Array<> (size);
      clone.verticesDirect = new Vector[size];
      for (int x = 0; x<size; x++)
        {
        // Each vertex gets its own new Vector, so scaling or moving the clone leaves this
        // polygon's vertices unchanged.
        final Vector v = new Vector (this.vertices.get (x));
        clone.vertices.add (v);
        clone.verticesDirect[x] = v;
        }
      }
    return clone;
    }

  @Override
  public boolean equals (final Object obj)
    {
    if (this==obj)
      return true;
    if (!(obj instanceof ShapePolygon))
      return false;
    final ShapePolygon other = (ShapePolygon)obj;
    // Two polygons that both have null lists are equal. Vertex order matters, so the same points
    // shifted by one place are unequal.
    if ((other.vertices==null)&&(this.vertices==null))
      return true;
    if ((this.vertices==null)||(other.vertices==null))
      return false;
    if (this.vertices.size ()!=other.vertices.size ())
      return false;
    for (int x = 0, n = this.vertices.size (); x<n; x++)
      if (!this.vertices.get (x).equals (other.vertices.get (x)))
        return false;
    return true;
    }

  @Override
  public String toString ()
    {
    final ToStringBuilder tsb = new ToStringBuilder (this);
    if (this.vertices==null)
      return tsb.toString ();
    tsb.append ("vertices", this.vertices.toArray ());
    return tsb.toString ();
    }

  @Override
  public void write (final DataFile out) throws IOException
    {
    // The layout is the count, each vertex, then a trailing false flag. A zero count ends the
    // record with no flag, and read mirrors this by returning before it would read one.
    out.writeInt (this.vertices.size ());
    if (this.vertices.size ()<=0)
      return;
    for (final Vector v : this.vertices)
      out.write (v);
    out.writeBoolean (false);
    }

  @Override
  public void read (final DataFile in) throws IOException
    {
    final int size = in.readInt ();
    // On a zero or negative count, the current vertex list and array are kept unchanged.
    if (size<=0)
      return;
    this.vertices = new Array<> (size);
    this.verticesDirect = new Vector[size];
    for (int x = 0; x<size; x++)
      {
      final Vector v = new Vector ();
      in.read (v);
      this.vertices.add (v);
      this.verticesDirect[x] = v;
      }
    // This consumes the trailing flag that write adds; its value is not used.
    in.readBoolean ();
    }

  @Override
  public String extension ()
    {
    return getClass ().getName ();
    }
  }
