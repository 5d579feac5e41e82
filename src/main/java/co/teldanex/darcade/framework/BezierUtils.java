/*
 * Smooths a polyline into a Bezier curve and resamples polylines at even spacing. getCurvePoints
 * groups the input into quadratic and cubic pieces that meet at midpoints between control points,
 * and samples each piece detail times. The getEqCurvePoints variants build a linked segment list
 * with getCurve, and setEqCurvePoints walks that list, dropping a point every distance units.
 */
package co.teldanex.darcade.framework;

import io.syremex.collections.Array;
import io.syremex.math.Bezier;
import io.syremex.math.geometry.Vector;

public class BezierUtils {

    public static Array<Vector> getCurvePoints(Array<Vector> points, int detail) {

        Array<Vector> bezierVertex = new Array<Vector>();
        // Odd-indexed points act as control points. With 5 points this yields m01, p1, p2, m23,
        // m23, p3, p4, where mAB is the midpoint of pA and pB.
        for (int i = 1; i < points.size() - 1; i += 2) {
            bezierVertex.add(center(points.get(i - 1), points.get(i)));
            bezierVertex.add(points.get(i));
            bezierVertex.add(points.get(i + 1));
            if (i + 2 < points.size() - 1) {
                bezierVertex.add(center(points.get(i + 1), points.get(i + 2)));
            }
        }

        Array<Vector> output = new Array<Vector>();
        output.add(points.first());
        // Reads pieces in groups of four entries. The 5-point list gives a cubic on m01, p1, p2,
        // m23 at index 0 and a quad on m23, p3, p4 at index 4. With 4 input points only one quad
        // is built, and the fourth point is reached only by the final append.
        for (int i = 0; i < bezierVertex.size() - 2; i += 4) {

            Vector p1 = bezierVertex.get(i);
            Vector p2 = bezierVertex.get(i + 1);
            Vector p3 = bezierVertex.get(i + 2);

            Vector p5 = null;
            if (i + 3 <= bezierVertex.size() - 1) {
                p5 = bezierVertex.get(i + 3);
            }

            float delta = 1f / detail;

            // single quad
            if (p5 == null) {
                // t takes 0, 1/detail, and so on while below 1, so each piece adds about detail
                // samples. Its end point is left to the next piece or to the final append.
                for (float t = 0; t < 1.0f; t += delta) {
                    Vector v = new Vector();
                    Bezier.quad(v, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, t);
                    output.add(v);
                }
                continue;
            }

            // curve
            for (float t = 0; t < 1.0f; t += delta) {
                Vector v = new Vector();
                Bezier.cubic(v, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p5.x, p5.y, t);
                output.add(v);
            }

        }

        output.add(points.last());
        return output;
    }

    private static Vector center(Vector p1, Vector p2) {
        float cx = (p1.x + p2.x) * 0.5f;
        float cy = (p1.y + p2.y) * 0.5f;
        Vector center = new Vector(cx, cy);
        return center;
    }


    public static Array<Vector> getEqCurvePoints(Array<Vector> points, int detail, float distance) {
        Array<Vector> curvePoints = getCurvePoints(points, detail);
        // A distance that is not positive, including NaN, falls back to the total length divided
        // by detail.
        if (detail > 1 && curvePoints.size() >= 3) {
            Array<Vector> out = new Array<Vector>(curvePoints.size());
            Curve curve = getCurve(curvePoints);
            if (!(distance > 0)) {
                distance = curve.length / detail;
            }
            setEqCurvePoints(out, curve, distance);
            return out;
        }
        return curvePoints;
    }

    public static Array<Vector> getEqCurvePoints(Array<Vector> points, float distance) {
        // Returns the input array itself when there is nothing to resample.
        if (distance <= 0 || points.size() < 3) {
            return points;
        }
        Array<Vector> out = new Array<Vector>(points.size());
        setEqCurvePoints(out, getCurve(points), distance);
        return out;
    }

    public static Array<Vector> getEqCurvePoints(Array<Vector> points, int detail) {
        if (detail <= 1 || points.size() < 3) {
            return points;
        }
        Array<Vector> out = new Array<Vector>(points.size());
        Curve curve = getCurve(points);
        setEqCurvePoints(out, curve, curve.length / detail);
        return out;
    }

    private static void setEqCurvePoints(Array<Vector> out, Curve curve, float distance) {
        // Skips the head node, which holds only the total length; its prev is the tail.
        Curve tail = curve.prev;
        curve = curve.next;
        out.add(new Vector(curve.point));

        // step is the distance still to travel before the next output point, carried across
        // segment boundaries.
        float step = distance;
        // finished is true while nodes remain after the current one, so the loop stops after
        // handling the tail node.
        boolean finished = true;
        while (finished) {
            finished = curve.next != null;

            // With distance 3 and two segments of length 5, the first segment gets a point at 3
            // and leaves step 1. The second gets points at 1 and 4 along it (totals 6 and 9) and
            // leaves step 2 for the end.
            if (curve.length > step) {
                float len = curve.length;
                // new point on this curve
                float angle = curve.next.point.angle(curve.point);
                Vector p = curve.point;
                while (true) {
                    p = new Vector(p);
                    p.add((float) (step * Math.cos(angle)), (float) (step * Math.sin(angle)));
                    out.add(p);
                    len = len - step;
                    if (!(len > distance)) {
                        step = (len > 0) ? distance - len : distance;
                        break;
                    }
                    step = distance;
                }
            } else if (curve.length < step) {
                step = step - curve.length;
            } else if (finished) {
                // point on joint
                out.add(new Vector(curve.next.point));
                step = distance;
            } else {
                step = 0;
            }

            curve = curve.next;
        }

        // add last point
        if (step > 0) {
            // A leftover step adds one more point that far from the final point, along the
            // direction computed from the last two points.
            float angle = tail.point.angle(tail.prev.point);
            Vector p = new Vector(tail.point);
            p.add((float) (step * Math.cos(angle)), (float) (step * Math.sin(angle)));
            out.add(p);
        }
    }

    /**
     * Builds a head followed by one node per point. Each node holds its point and the length to
     * the next point, and the last node has length 0 and no next. The head holds the total length,
     * and its prev points at the last node.
     */
    private static Curve getCurve(Array<Vector> points) {
        Curve fistCurve = new Curve();
        fistCurve.next = new Curve();
        Curve curve = fistCurve.next;
        Vector p1 = points.get(0);
        int size = points.size();

        for (int i = 1; i < size; i++) {
            Vector p2 = points.get(i);
            curve.point = p1;
            curve.length = p1.distance(p2);
            curve.next = new Curve();
            curve.next.prev = curve;
            p1 = p2;
            fistCurve.length += curve.length;
            curve = curve.next;
        }

        fistCurve.prev = curve;
        curve.point = points.last();
        return fistCurve;
    }

    private static class Curve {
        float length;
        Vector point;
        Curve prev;
        Curve next;
    }

}
