package io.syremex.graphics.drawing;

import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Vector;

/**
 * Implementation of algorithm for poly line segment building.
 * <br>
 * A polyline can be joined in two ways:
 * <li>
 * <ul>Miter joint. Created by extending the outer sides of each of the polyline segments until they meet.</ul>
 * <ul>Beveled joint. Created by cutting off the corner where two polyline segments meet.</ul>
 * </li>
 */
class PolyLine {
    /** First segment direction */
    private final Vector prevDirection = new Vector();
    /** Second segment direction */
    private final Vector nextDirection = new Vector();
    /** Tangent */
    private final Vector tan = new Vector();
    /** Normal */
    Vector normal = new Vector();
    /** Miter */
    float miter = 1f;

    /**
     * Create normal
     * @param direction Direction
     */
    private void normal (Vector direction) {
        // Rotates the direction a quarter turn counterclockwise: (x, y) becomes (-y, x), so for a
        // unit direction the normal is also unit length.
        normal.to(-direction.y, direction.x);
    }

    /**
     * Calculate miter for join segment
     */
    private void miter() {
        // The sum of two unit directions points along the bisector of the corner; if the segments
        // fold straight back, the sum is zero and normalizing it has no length to work with.
        tan.x = prevDirection.x + nextDirection.x;
        tan.y = prevDirection.y + nextDirection.y;
        tan.normalize();
        // The normal of the bisector is the miter direction; the scale is set in the next step.
        normal(tan);
        // Calculate by dot product
        miter = 1f / (prevDirection.x * tan.x + -prevDirection.y * -tan.y);
    }

    /**
     * Calculate direction
     * @param direction Output direction
     * @param fromX X-coordinate of from point
     * @param fromY Y-coordinate of from point
     * @param toX X-coordinate of to point
     * @param toY Y-coordinate of to point
     */
    private static void direction (Vector direction, float fromX, float fromY, float toX, float toY) {
        // Points from the second point back toward the first, so the order of the arguments sets
        // the sign of the normal.
        direction.to(fromX - toX, fromY - toY);
        direction.normalize();
    }

    /**
     * Set polyline is single segment
     * @param from Start point of segment
     * @param to Finish point of segment
     */
    final void single (Point from, Point to) {
        single(from.x, from.y, to.x, to.y);
    }

    /**
     * Set polyline is single segment
     * @param fromX X-coordinate of start point of segment
     * @param fromY Y-coordinate of start point of segment
     * @param toX X-coordinate of finish point of segment
     * @param toY Y-coordinate of finish point of segment
     */
    final void single (float fromX, float fromY, float toX, float toY) {
        // Only prevDirection is set; nextDirection keeps whatever the last join left.
        direction(prevDirection, fromX, fromY, toX, toY);
        normal(prevDirection);
        // A single segment has no corner, so the offset along the normal stays at plain
        // half-width.
        miter = 1f;
    }

    /**
     * Set directions and miter for joint of two segments
     * @param p1 Start point of the first segment
     * @param p2 Finish/start point of the first/second segments
     * @param p3x X-coordinate of finish point of the second segment
     * @param p3y Y-coordinate of finish point of the second segment
     */
    final void join (Point p1, Point p2, float p3x, float p3y) {
        join(p1.x, p1.y, p2.x, p2.y, p3x, p3y);
    }

    /**
     * Set directions and miter for joint of two segments
     * @param p1 Start point of the first segment
     * @param p2 Finish/start point of the first/second segments
     * @param p3 Finish point of the second segment
     */
    final void join (Point p1, Point p2, Point p3) {
        join(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    /**
     * Set directions and miter for joint of two segments
     * @param p1x X-coordinate of start point of the first segment
     * @param p1y Y-coordinate of start point of the first segment
     * @param p2x X-coordinate of finish/start point of the first/second segments
     * @param p2y Y-coordinate of finish/start point of the first/second segments
     * @param p3x X-coordinate of finish point of the second segment
     * @param p3y Y-coordinate of finish point of the second segment
     */
    final void join (float p1x, float p1y, float p2x, float p2y, float p3x, float p3y) {
        // Both directions must be set before miter() reads them.
        direction(prevDirection, p1x, p1y, p2x, p2y);
        direction(nextDirection, p2x, p2y, p3x, p3y);
        miter();
    }
}
