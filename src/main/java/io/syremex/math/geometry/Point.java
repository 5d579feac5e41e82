/*
 * Represents a mutable 2D float position that Vector, Circle and Polygon build on. It provides
 * distance, angle, tolerance and exact equality, and it can be written to and read from a
 * DataFile.
 */
package io.syremex.math.geometry;

import io.syremex.files.DataFile;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

public class Point implements DataFile.Entity {
    public float x;
    public float y;

    public Point() {
        this(0, 0);
    }

    public Point(Point p2) {
        this(p2.x, p2.y);
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets both coordinates to the same value.
     */
    public final void to(float value) {
        to(value, value);
    }

    public final void to(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Narrows the double arguments to float, so precision beyond float is lost.
     */
    public final void to(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }
    
    public final void to(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    public final float distance(Point point) {
        return distance(point.x, point.y);
    }

    public final float distance(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Between -PI to PI
     */
    public final float angle(Point p) {
        return angle(p.x, p.y);
    }

    /**
     * Between -PI to PI
     */
    public final float angle(float x, float y) {
        // The angle is that of the vector from the given point to this one.
        return (float) Math.atan2(this.y - y, this.x - x);
    }

    /**
     * Compares the sum of absolute differences against twice the tolerance.
     */
    public final boolean equals(float x, float y, float error) {
        // With error 0.5 the sum must stay below 1, so offsets of 0.4 and 0.4 pass while 0.6 and
        // 0.5 fail.
        return Math.abs(this.x - x) + Math.abs(this.y - y) < error * 2;
    }

    public final boolean equals(Vector point, float error) {
        if (point == null)
            return false;

        return equals(point.x, point.y, error);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Because classes must match exactly, a Point never equals a Vector or Circle at the same
        // coordinates.
        if (getClass() != o.getClass())
            return false;

        Point other = (Point) o;

        // Comparing bit patterns makes NaN equal NaN and 0.0 differ from -0.0, which keeps equals
        // consistent with hashCode.
        if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
            return false;
        if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        result = prime * result + Float.floatToIntBits(x);
        result = prime * result + Float.floatToIntBits(y);

        return result;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("x", x)
                .append("y", y)
                .toString();
    }

    @Override
    public void write(DataFile file) throws IOException {
        // read() must consume the floats in the same x-then-y order that this writes them.
        file.writeFloat(x);
        file.writeFloat(y);
    }

    @Override
    public void read(DataFile file) throws IOException {
        x = file.readFloat();
        y = file.readFloat();
    }

    @Override
    public String extension() {
        // Uses the runtime class name, so each subclass reports its own.
        return getClass().getName();
    }
}
