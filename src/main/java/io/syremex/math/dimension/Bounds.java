/*
 * Holds a mutable axis-aligned box as four edges, with top above bottom. It caches half its size
 * so it can be re-centred or shifted without changing that size, and it tests points against its
 * edges.
 */
package io.syremex.math.dimension;

import io.syremex.math.geometry.Point;

public class Bounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * The half sizes are set only by set(). Assigning the public edge fields directly leaves them
     * stale, and center() then uses the old size.
     */
    private float halfWidth;
    private float halfHeight;

    public Bounds() {
    }

    public Bounds(Bounds bounds) {
        this(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public Bounds(float left, float top, float right, float bottom) {
        this.set(left, top, right, bottom);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // set(0, 0, 10, 4) gives halfWidth 5 and halfHeight 2. A later center(20, 20) gives left
        // 15, top 18, right 25, bottom 22.
        halfWidth = (right - left) * 0.5f;
        halfHeight = (bottom - top) * 0.5f;
    }

    public final void center(float x, float y) {
        left = x - halfWidth;
        top = y - halfHeight;
        right = x + halfWidth;
        bottom = y + halfHeight;
    }

    public final void sub(float x, float y) {
        add(-x, -y);
    }

    public final void add(float x, float y) {
        left += x;
        top += y;
        right += x;
        bottom += y;
    }

    public final float width() {
        return Math.abs(right - left);
    }

    public float height() {
        return Math.abs(bottom - top);
    }

    /**
     * Points on an edge count as inside. The check needs left <= right and top <= bottom, or
     * nothing passes.
     */
    public boolean inside(Point point) {
        return point.x >= left && point.y >= top &&
                point.x <= right && point.y <= bottom;
    }
}
