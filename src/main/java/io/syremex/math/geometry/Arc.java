/*
 * Adds start and end angles to a circle's centre and radius. Every constructor funnels into the
 * float constructor, which delegates position and radius to Circle.
 */
package io.syremex.math.geometry;

import io.syremex.util.ToStringBuilder;

public class Arc extends Circle {
    public float start;
    public float end;

    public Arc(Arc arc) {
        this(arc.x, arc.y, arc.radius, arc.start, arc.end);
    }

    public Arc(Point position, float radius, float start, float end) {
        this(position.x, position.y, radius, start, end);
    }

    public Arc(float x, float y, float radius, float start, float end) {
        super(x, y, radius);

        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        // The text shows the centre and both angles but not the radius.
        return new ToStringBuilder(this)
                .append("x", x)
                .append("y", y)
                .append("start", start)
                .append("end", end)
                .toString();
    }
}
