/*
 * A serializable physics shape that can be copied, scaled and moved, and holds a settable JBox2D
 * shape cache.
 */
package io.syremex.xy.physics;

import io.syremex.files.DataFile;
import io.syremex.math.geometry.Vector;

public interface Shape extends DataFile.Entity
  {
  Shape clone ();

  default void   scale (float mul) {}
  default void   move  (Vector offs) {}
  org.jbox2d.collision.shapes.Shape cachedShape ();
  void   setCachedShape (org.jbox2d.collision.shapes.Shape shape);
  }
