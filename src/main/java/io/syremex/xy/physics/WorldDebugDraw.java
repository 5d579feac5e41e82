/*
 * Renders JBox2D debug output through a Shaper in world coordinates, using the given projection
 * both for drawing and for turning screen distances into world distances. Circles are drawn as
 * soon as they are added. Polygons, segments and transform axes are drawn when flush is called.
 * Flush also re-measures line thickness and the visible area on its first call and then once every
 * 61 calls. Segments are culled against that visible area.
 */
package io.syremex.xy.physics;

import io.syremex.graphics.context.GLViewport;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Vector;
import org.jbox2d.callbacks.DebugDraw;
import org.jbox2d.common.Color3f;
import org.jbox2d.common.OBBViewportTransform;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

public class WorldDebugDraw extends DebugDraw
  {
  /**
   * Counts down the flushes until the next re-measure. Starting at 0 makes the first flush
   * measure, because it decrements to -1.
   */
  private int lastThicknessCheck = 0;
  private Rectangle visibleArea = new Rectangle ();
  private final float[] projection;
  private final Shaper shaper;

  public WorldDebugDraw (int width, int height, final float[] projection)
    {
    super (new OBBViewportTransform ());
    this.projection = projection;
    this.shaper = new Shaper (width, height);
    // Vector.CACHED_1 is shared scratch space and is overwritten here. The x of the unprojected
    // screen point (1,1) sets the first thickness, until flush replaces it.
    Vector.CACHED_1.to (1f, 1f);
    OGL.unproject (Vector.CACHED_1, projection);
    this.shaper.thickness (Vector.CACHED_1.x);
    // Fixed set of debug-draw flags passed to the base class: shapes, joints and centres of mass.
    setFlags (DebugDraw.e_shapeBit|DebugDraw.e_jointBit|DebugDraw.e_centerOfMassBit);
    }

  public void free ()
    {
    this.shaper.free ();
    }

  public void setThickness (final float val)
    {
    this.shaper.thickness (val);
    }

  public final Shaper shaper ()
    {
    return this.shaper;
    }

  public final Rectangle viewport ()
    {
    return this.visibleArea;
    }

  @Override
  public void drawSolidPolygon (final Vec2[] vertices, final int n, final Color3f color)
    {
    // The fill is the colour halved at alpha 0.5.
    this.shaper.color ().to (color.x*0.5f, color.y*0.5f, color.z*0.5f, 0.5f);
    this.shaper.color (this.shaper.color ());
    // Fan triangulation from vertex 0 makes n-2 triangles. For example, a quad gives (0,1,2) and
    // (0,2,3). It assumes the polygon is convex.
    for (int x = 1; x<n-1; x++)
      this.shaper.triangle (vertices[0].x, vertices[0].y,
                            vertices[x].x, vertices[x].y,
                            vertices[x+1].x, vertices[x+1].y);
    }

  @Override
  public void drawCircle (final Vec2 center, final float radius, final Color3f color)
    {
    this.shaper.color ().to (color.x, color.y, color.z, 1f);
    this.shaper.color (this.shaper.color ());
    this.shaper.drawCircle (center.x, center.y, radius);
    // Draws at once instead of waiting for flush.
    this.shaper.draw (this.projection);
    }

  @Override
  public void drawSolidCircle (final Vec2 center, final float radius, final Vec2 axis, final Color3f color)
    {
    this.shaper.color ().to (color.x*0.5f, color.y*0.5f, color.z*0.5f, 0.5f);
    this.shaper.color (this.shaper.color ());
    this.shaper.circle (center.x, center.y, radius);
    // The axis end lies one radius from the centre along the axis. It is drawn as an opaque line
    // over the translucent disc.
    final float ax = center.x+axis.x*radius, ay = center.y+axis.y*radius;
    this.shaper.color ().to (color.x, color.y, color.z, 1f);
    this.shaper.color (this.shaper.color ());
    this.shaper.line (center.x, center.y, ax, ay);
    this.shaper.draw (this.projection);
    }

  @Override
  public void drawSegment (final Vec2 p1, final Vec2 p2, final Color3f color)
    {
    // The segment is dropped only when both ends are outside the visible area. A segment with one
    // end inside is kept, but one that crosses the whole area with both ends outside is dropped.
    if ((!this.visibleArea.inside (p1.x, p1.y))&&(!this.visibleArea.inside (p2.x, p2.y)))
      return;
    this.shaper.color ().to (color.x, color.y, color.z, 1f);
    this.shaper.color (this.shaper.color ());
    this.shaper.line (p1.x, p1.y, p2.x, p2.y);
    }

  @Override
  public void drawTransform (final Transform xf)
    {
    final Vec2 p1 = xf.p;
    final float k_axisScale = 0.45f;
    // The red line runs along the rotation's x axis (c, s) and the green line along its y axis
    // (-s, c), each 0.45 world units long from the origin of the transform.
    final float p2x = xf.p.x+k_axisScale*xf.q.c;
    final float p2y = xf.p.y+k_axisScale*xf.q.s;
    this.shaper.color (255, 0, 0, 1f);
    this.shaper.line (p1.x, p1.y, p2x, p2y);
    final float p2x2 = xf.p.x+k_axisScale*(-xf.q.s);
    final float p2y2 = xf.p.y+k_axisScale*xf.q.c;
    this.shaper.color (0, 255, 0, 1f);
    this.shaper.line (p1.x, p1.y, p2x2, p2y2);
    }

  /**
   * Points and strings produce no output.
   */
  @Override
  public void drawPoint (final Vec2 p, final float radiusOnScreen, final Color3f color)
    {
    }

  @Override
  public void drawString (final float x, final float y, final String s, final Color3f color)
    {
    }

  public void flush ()
    {
    this.lastThicknessCheck--;
    if (this.lastThicknessCheck<0)
      {
      Vector.CACHED_1.to (0, 0);
      Vector.CACHED_2.to (1, 0);
      OGL.unproject (Vector.CACHED_1, this.projection);
      OGL.unproject (Vector.CACHED_2, this.projection);
      // The world width of one screen unit becomes the line thickness, so lines keep a constant
      // screen width as the projection zooms.
      this.shaper.thickness (Vector.CACHED_2.x-Vector.CACHED_1.x);
      final GLViewport vp = OGL.getViewport ();
      // The unprojected viewport corner minus the unprojected origin gives the size of the visible
      // area. Its position is set to the unprojected screen (0,0).
      Vector.CACHED_2.to (vp.width, vp.height);
      OGL.unproject (Vector.CACHED_2, this.projection);
      Vector.CACHED_2.sub (Vector.CACHED_1);
      this.visibleArea.size (Vector.CACHED_2);
      this.visibleArea.to (Vector.CACHED_1);
      // After being set to 60, the countdown reaches -1 only on the 61st flush after this one.
      this.lastThicknessCheck = 60;
      }
    // Draws the polygons, segments and transform lines added since the last draw call.
    this.shaper.draw (this.projection, true, true);
    }
  }
