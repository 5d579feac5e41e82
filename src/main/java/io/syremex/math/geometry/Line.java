/*
 * Represents a segment as two Vector endpoints, which the constructors allocate and set() moves in
 * place. A Line built from a single point has zero length, so the segment intersection methods in
 * Geometry always report no crossing for it.
 */
package io.syremex.math.geometry;

import io.syremex.util.ToStringBuilder;

public class Line {
    public Vector start;
    public Vector end;

    public Line() {
        start = new Vector();
        end = new Vector();
    }

    public Line(float x, float y) {
        this(x, y, x, y);
    }

    public Line(float x1, float y1, float x2, float y2) {
        start = new Vector(x1, y1);
        end = new Vector(x2, y2);
    }

    public final void set(float x1, float y1, float x2, float y2) {
        start.to(x1, y1);
        end.to(x2, y2);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("start", start)
                .append("end", end)
                .toString();
    }
}
