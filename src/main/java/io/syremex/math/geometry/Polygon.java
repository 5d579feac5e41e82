package io.syremex.math.geometry;

/**
 * Gives a position plus a flat array of vertex coordinates stored as x, y pairs relative to that
 * position. It derives an axis-aligned bounding box from them.
 */
public class Polygon extends Point {
    public float[] vertices;

    public Polygon(float x, float y) {
        super(x, y);
    }

    public void vertices(float[] vertices) {
        // Keeps the caller's array itself, so later changes to that array show through.
        this.vertices = vertices;
    }

    public final float[] vertices() {
        return vertices;
    }

    public final Rectangle boundingBox() {
        Rectangle boundingBox = new Rectangle();
        float[] vertices = this.vertices;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        // The array needs an even length, or reading vertices[i + 1] throws. An empty array leaves
        // the extremes unset, so the size becomes negative infinity.
        for (int i = 0; i < vertices.length; i += 2) {
            final float x = vertices[i];
            final float y = vertices[i + 1];

            if (x < minX) minX = x;
            if (x > maxX) maxX = x;

            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
        }

        // Vertices {0,0, 4,1, 2,3} at position (10, 10) give a box at (10, 10) of size 4 by 3.
        boundingBox.to(x + minX, y + minY);
        boundingBox.size(maxX - minX, maxY - minY);

        return boundingBox;
    }
}
