/*
 * Evaluates quadratic and cubic Bezier curves at parameter x by repeated linear interpolation
 * between control points. The result is written into a caller-supplied Point.
 */
package io.syremex.math;

import io.syremex.math.geometry.Point;

public class Bezier {

    public static void quad(Point result, float p0x, float p0y,
                                          float p1x, float p1y, float p2x, float p2y,
                                          float x) {
        final float ax = linear(p0x, p1x, x);
        final float ay = linear(p0y, p1y, x);

        final float bx = linear(p1x, p2x, x);
        final float by = linear(p1y, p2y, x);

        result.x = linear(ax, bx, x);
        result.y = linear(ay, by, x);
    }

    /**
     * Uses result as scratch: quad over p0 to p2 and quad over p1 to p3 give two points, which are
     * then interpolated once more, so result's earlier contents are lost.
     */
    public static void cubic(Point result, float p0x, float p0y, float p1x, float p1y,
                                           float p2x, float p2y, float p3x, float p3y,
                                           float x) {
        Bezier.quad(result, p0x, p0y, p1x, p1y, p2x, p2y, x);

        final float ax = result.x;
        final float ay = result.y;

        Bezier.quad(result, p1x, p1y, p2x, p2y, p3x, p3y, x);

        final float bx = result.x;
        final float by = result.y;

        result.x = linear(ax, bx, x);
        result.y = linear(ay, by, x);
    }

    /**
     * Returns start at 0 and end at 1; values outside 0 to 1 extrapolate, e.g. linear(2, 4, 1.5)
     * is 5.
     */
    private static float linear(float start, float end, float percent) {
        return start + percent * (end - start);
    }

}
