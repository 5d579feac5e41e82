/*
 * Models a positioned circle with a stored rotation. It keeps diameter in step with radius, builds
 * its axis-aligned box and tests whether points lie within it.
 */
package io.syremex.math.geometry;

import io.syremex.util.ToStringBuilder;

public class Circle extends Vector {
    public float rotation;
    public float radius;
    /**
     * The constructors and radius(float) keep this at twice the radius. Writing the public radius
     * field directly does not update it.
     */
    public float diameter;

    public Circle(float radius) {
        this(0, 0, radius);
    }

    public Circle(Point position, float radius) {
        this(position.x, position.y, radius);
    }

    public Circle(float x, float y, float radius) {
        super(x, y);

        this.radius = radius;
        this.diameter = radius * 2;
    }

    public void radius(float radius) {
        this.radius = radius;
        this.diameter = radius * 2;
    }

    public final void rotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * A circle of radius 3 centred at (10, 10) gives the rectangle arguments (7, 7, 6, 6): corner,
     * then width and height.
     */
    public final Rectangle bounds() {
        return new Rectangle(x - radius, y - radius, diameter, diameter);
    }

    public final boolean inside(Point point) {
        return inside(point.x, point.y);
    }

    /**
     * The distance is measured from this centre, and a point exactly on the circle counts as
     * inside.
     */
    public final boolean inside(float x, float y) {
        return distance(x, y) <= radius;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("x", x)
                .append("y", y)
                .append("radius", radius)
                .toString();
    }
}
