/*
 * Collects stateless float helpers for angles, segments, triangles, circles and rectangles.
 * Overloads taking Points or Lines unpack coordinates into the all-float versions that do the
 * work. Methods returning a new Point allocate one, while those taking an output Point or Vector
 * write into it and allocate nothing. Angles use radians except in to360ArcAngles, and 6.2831855f,
 * 3.1415927f and 1.5707964f are 2π, π and π/2 as floats.
 */
package io.syremex.math.geometry;

import io.syremex.math.MathUtils;

public class Geometry {
    /**
     * Returns x as 360 minus the normalised start and y as the arc's sweep, with a zero sweep
     * turned into a full 360.
     */
    public static Point to360ArcAngles(float startAngle, float endAngle) {
        startAngle = MathUtils.to360Degrees(startAngle);

        float arcEnd = 360 - startAngle;
        float arcStart = -MathUtils.toDegrees(endAngle);

        float arcAngle;
        // Example with a normalised start of 90 and an end of 45 degrees. arcEnd is 270 and
        // arcStart becomes -135. Since 270 - 180 = 90 < 135, the sweep is 180 + 135 - 270 = 45, so
        // the result is (270, 45).
        if (arcStart < 0) {
            arcStart = (arcStart + 180) * -1;


            if (arcEnd < 180) {
                arcAngle = 180 - arcEnd - arcStart;
            } else {
                float temp = -arcStart;

                if (arcEnd - 180 < temp) {
                    arcAngle = 180 + temp - arcEnd;
                } else {
                    arcAngle = 360 - arcEnd + 180 - arcStart;
                }
            }
        } else if (arcEnd > 180 || arcEnd > arcStart) {
            arcAngle = 360 - arcEnd + arcStart;
        } else {
            arcAngle = arcStart - arcEnd;
        }

        return new Point(arcEnd, (arcAngle != 0 ? arcAngle : 360));
    }

    /**
     * Runs the same branches as to360ArcAngles in radians, but endAngle is used as given with no
     * conversion. The result goes into the caller's vector, which is also returned.
     */
    public static Vector toPI2ArcAngles(Vector vector, float startAngle, float endAngle) {
        startAngle = MathUtils.toPI2Radians(startAngle);

        float arcEnd = 6.2831855f - startAngle;
        float arcStart = -endAngle;

        float arcAngle;
        if (arcStart < 0) {
            arcStart = (arcStart + 3.1415927f) * -1;


            if (arcEnd < 3.1415927f) {
                arcAngle = 3.1415927f - arcEnd - arcStart;
            } else {
                float temp = -arcStart;

                if (arcEnd - 3.1415927f < temp) {
                    arcAngle = 3.1415927f + temp - arcEnd;
                } else {
                    arcAngle = 6.2831855f - arcEnd + 3.1415927f - arcStart;
                }
            }
        } else if (arcEnd > 3.1415927f || arcEnd > arcStart) {
            arcAngle = 6.2831855f - arcEnd + arcStart;
        } else {
            arcAngle = arcStart - arcEnd;
        }

        vector.to(arcEnd, (arcAngle != 0 ? arcAngle : 6.2831855f));
        return vector;
    }

    /**
     * Gives the shortest signed turn between two angles, folded into [-π, π]. start 0.5 and end
     * 0.2 give 0.3, and swapping them gives -0.3.
     */
    public static float angleBetweenAngles(float startAngle, float endAngle) {
        float angle = Math.abs(endAngle - startAngle) % 6.2831855f;
        float diff = startAngle - endAngle;
        // The sign is +1 when start - end lies in [0, π] or [-2π, -π], and -1 otherwise.
        float sign = (diff >= 0 && diff <= 3.1415927f) || (diff <= -3.1415927f && diff >= -6.2831855f) ? 1 : -1;

        if (angle > 3.1415927f)
            angle = 6.2831855f - angle;

        angle *= sign;

        return angle;
    }

    /**
     * Tests the segments first and returns null when they do not meet. It allocates a Point only
     * on a hit.
     */
    public static Point getLinesIntersection(Line line1, Line line2) {
        if (linesIntersects(line1.start.x, line1.start.y, line1.end.x, line1.end.y, line2.start.x, line2.start.y, line2.end.x, line2.end.y)) {
            return getLinesIntersection(line1.start, line1.end, line2.start, line2.end);
        }
        return null;
    }

    public static boolean getLinesIntersection(Line line1, Line line2, Point result) {
        return getLinesIntersection(line1.start, line1.end, line2.start, line2.end, result);
    }

    /**
     * The returned Point is always new. When the segments do not meet it stays at (0, 0), so
     * callers cannot tell a miss from a crossing at the origin.
     */
    public static Point getLinesIntersection(Point start1, Point end1, Point start2, Point end2) {
        Point point = new Point();
        getLinesIntersection(start1, end1, start2, end2, point);
        return point;
    }

    public static boolean getLinesIntersection(Point start1, Point end1, Point start2, Point end2, Point point) {
        return getLinesIntersection(start1.x, start1.y, end1.x, end1.y, start2.x, start2.y, end2.x, end2.y, point);
    }

    public static boolean getLinesIntersection(float line1X1, float line1Y1, float line1X2, float line1Y2, float line2X1, float line2Y1, float line2X2, float line2Y2, Point point) {
        float xDiff = line1X1 - line2X1;
        float yDiff = line1Y1 - line2Y1;

        float dx1 = line1X2 - line1X1;
        float dy1 = line1Y2 - line1Y1;

        float dx2 = line2X2 - line2X1;
        float dy2 = line2Y2 - line2Y1;

        // d is the cross product of the two directions. It is zero for parallel or collinear
        // segments and when either segment has zero length, and then the output point is left
        // untouched.
        float d = dy2 * dx1 - dx2 * dy1;
        if(d == 0)
            return false;

        float d1 = dx2 * yDiff - dy2 * xDiff;
        float d2 = dx1 * yDiff - dy1 * xDiff;

        // r is the fraction along segment 1 and s the fraction along segment 2. Both within [0,
        // 1], endpoints included, means the crossing lies on both segments.
        float r = d1 / d;
        float s = d2 / d;

        if(r >= 0 && r <= 1 && s >= 0 && s <= 1) {
            // For (0,0)-(2,2) against (0,2)-(2,0): d = -8, d1 = d2 = -4, so r = s = 0.5 and the
            // point is (1, 1).
            point.x = line1X1 + (dx1 * r);
            point.y = line1Y1 + (dy1 * r);

            return true;
        }
        return false;
    }

    public static void closestPointOnLine(Point p, Point p1, Point p2, Point closest) {
        closestPointOnLine(p.x, p.y, p1.x, p1.y, p2.x, p2.y, closest);
    }

    // Projects (x2, y2) onto the line through (px, py) and (x1, y1)
    public static void closestPointOnLine(float px, float py, float x1, float y1, float x2, float y2, Point closest) {
        // A1·x + B1·y = C1 is the line through the first two points. -B1·x + A1·y = C2 is its
        // perpendicular through (x2, y2), and Cramer's rule solves the pair with det = A1² + B1².
        float A1 = y1 - py;
        float B1 = px - x1;
        float C1 = px * (y1 - py) + py * (px - x1);
        float C2 = -B1 * x2 + A1 * y2;
        float det = A1 * A1 - -B1 * B1;

        // det is zero only when the two line points coincide, and then the projected point itself
        // is returned. For the line (0,0)-(2,0) and the point (1,5): A1 = 0, B1 = -2, C2 = 2, det
        // = 4, giving (1, 0).
        if(det != 0) {
            closest.x = (A1 * C1 - B1 * C2) / det;
            closest.y = (A1 * C2 - -B1 * C1) / det;
        } else {
            closest.to(x2, y2);
        }
    }

    public static boolean insideTriangle(Point point, float p0x, float p0y, float p1x, float p1y, float p2x, float p2y) {
        float dy12 = p1y - p2y;
        float dx02 = p0x - p2x;
        float dx21 = p2x - p1x;
        float d = dy12 * dx02 + (p0y - p2y) * dx21;
        // a, b and c are the barycentric weights of point for p0, p1 and p2. The point is inside,
        // edges included, when all three lie in [0, 1].
        float a = (dy12 * (point.x - p2x) + dx21 * (point.y - p2y)) / d;
        float b = ((p2y - p0y) * (point.x - p2x) + dx02 * (point.y - p2y)) / d;
        float c = 1 - a - b;

        // For a degenerate triangle d is 0, so a and b become infinite or NaN, every range test
        // fails and the result is false.
        return 0 <= a && a <= 1 && 0 <= b && b <= 1 && 0 <= c && c <= 1;
    }

    /**
     * Runs the same barycentric test as the float overload, reading the corners from Points.
     */
    public static boolean insideTriangle(Point point, Point p0, Point p1, Point p2) {
        float d = (p1.y - p2.y) * (p0.x - p2.x) + (p2.x - p1.x) * (p0.y - p2.y);
        float a = ((p1.y - p2.y) * (point.x - p2.x) + (p2.x - p1.x) * (point.y - p2.y)) / d;
        float b = ((p2.y - p0.y) * (point.x - p2.x) + (p0.x - p2.x) * (point.y - p2.y)) / d;
        float c = 1 - a - b;

        return 0 <= a && a <= 1 && 0 <= b && b <= 1 && 0 <= c && c <= 1;
    }

    public static boolean intersects(Circle circle, Rectangle rectangle) {
        float rectanglehalfWidth = rectangle.width / 2;
        float rectanglehalfHeight = rectangle.height / 2;
        // The rectangle's x and y are taken as its top-left corner, so these are the distances
        // from the circle centre to the rectangle centre.
        float deltaX = Math.abs((circle.x) - (rectangle.x) - rectanglehalfWidth);
        float deltaY = Math.abs((circle.y) - (rectangle.y) - rectanglehalfHeight);

        if (deltaX > rectanglehalfWidth + circle.radius ||
                deltaY > rectanglehalfHeight + circle.radius) {
            return false;
        }

        // Here the centre is within the rectangle's extent on at least one axis and within the
        // radius-expanded box, so the circle reaches a side.
        if (deltaX <= rectanglehalfWidth || deltaY <= rectanglehalfHeight) {
            return true;
        }

        // Otherwise only a corner can touch. For rectangle (0, 0, 10, 10) and a circle at (13, 13)
        // with radius 4, the corner offsets are 3 and 3, and 18 > 16 gives false.
        deltaX -= rectanglehalfWidth;
        deltaY -= rectanglehalfHeight;

        return (deltaX * deltaX) + (deltaY * deltaY) <= circle.radius * circle.radius;
    }

    public static boolean intersects(Vector start, float range, Circle circle2) {
        // Treats start as a circle of radius range, and touching counts as intersecting.
        return getDistanceBetweenPoints(start, circle2) <= range + circle2.radius;
    }

    public static float getDistanceBetweenPoints(Point p0, Point p1) {
        return getDistanceBetweenPoints(p0.x, p0.y, p1.x, p1.y);
    }

    public static float getDistanceBetweenPoints(Point p1, float x2, float y2) {
        return getDistanceBetweenPoints(p1.x, p1.y, x2, y2);
    }

    public static float getDistanceBetweenPoints(float x1, float y1, Point p2) {
        return getDistanceBetweenPoints(x1, y1, p2.x, p2.y);
    }

    public static float getDistanceBetweenPoints(float x1, float y1, float x2, float y2) {
        final float deltaX = x1 - x2;
        final float deltaY = y1 - y2;

        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public static float getAngleBetweenPoints(Point p1, Point p2) {
        return getAngleBetweenPoints(p1.x, p1.y, p2.x, p2.y);
    }
    
    public static float getAngleBetweenPoints(float x1, float y1, float x2, float y2) {
        // The angle is that of the vector from the second point to the first, matching
        // Point.angle.
        return MathUtils.atan2(y1 - y2, x1 - x2);
    }

    /**
     * The result lies distance away from (x, y) in the direction angle: (x + cos·d, y + sin·d).
     */
    public static Point getRotatedPoint(float x, float y, float angle, float distance) {
        return new Point(x + MathUtils.cos(angle) * distance, y + MathUtils.sin(angle) * distance);
    }

    public static void rotatePoint(Point point, Point origin, float angle, float distance) {
        rotatePoint(point, origin.x, origin.y, angle, distance);
    }

    public static void rotatePoint(Point point, float originX, float originY, float angle, float distance) {
        point.to(originX + MathUtils.cos(angle) * distance, originY + MathUtils.sin(angle) * distance);
    }

    public static void rotatePoint(Point point, float originX, float originY, float sinAngle, float cosAngle, float distance) {
        point.to(originX + sinAngle * distance, originY + cosAngle * distance);
    }

    public static boolean samePosition(Point point1, Point point2) {
        // This uses exact float comparison, unlike Point.equals. Here 0.0 equals -0.0 and NaN
        // never matches.
        return point1.x == point2.x && point1.y == point2.y;
    }

    /**
     * First rotates (x, y) about origin to get corner p1. It then walks width along rotation,
     * height along rotation + π/2 and width back along rotation + π, so the four new points follow
     * the edges in order.
     */
    public static Point[] getVertices(float x, float y, float width, float height, Point origin, float rotation) {
        float cx = origin.x;
        float cy = origin.y;
        float p1x = x;
        float p1y = y;

        float p1cos = MathUtils.cos(rotation);
        float p1sin = MathUtils.sin(rotation);
        float temp = p1x - cx;
        p1x = cx + temp * p1cos - (p1y - cy) * p1sin;
        p1y = cy + p1sin * temp + p1cos * (p1y - cy);

        Point p1 = new Point(p1x, p1y);
        Point p2 = getRotatedPoint(p1.x, p1.y, rotation, width);
        Point p3 = getRotatedPoint(p2.x, p2.y, 1.5707964f + rotation, height);
        Point p4 = getRotatedPoint(p3.x, p3.y, rotation + 3.1415927f, width);

        return new Point[] { p1, p2, p3, p4 };
    }

    public static void rotateRectangleVertices(Rectangle rectangle, Point origin, float rotation,
                                               Point p1, Point p2, Point p3, Point p4) {
        rotateRectangleVertices(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
                origin.x, origin.y, rotation, p1, p2, p3, p4);
    }

    public static void rotateRectangleVertices(Rectangle rectangle, float originX, float originY, float rotation,
                                               Point p1, Point p2, Point p3, Point p4) {
        rotateRectangleVertices(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
                originX, originY, rotation, p1, p2, p3, p4);
    }

    public static void rotateRectangleVertices(float x, float y, float width, float height, Point origin, float rotation,
                                               Point p1, Point p2, Point p3, Point p4) {
        rotateRectangleVertices(x, y, width, height, origin.x, origin.y, rotation, p1, p2, p3, p4);
    }

    /**
     * Does the same as getVertices but fills the caller's four points. Each point is computed from
     * the one before, so p1 through p4 must be distinct objects.
     */
    public static void rotateRectangleVertices(float x, float y, float width, float height, float originX, float originY, float rotation,
                                               Point p1, Point p2, Point p3, Point p4) {
        float cos = MathUtils.cos(rotation);
        float sin = MathUtils.sin(rotation);
        float deltaX = x - originX;
        float deltaY = y - originY;

        final float newX = originX + deltaX * cos - deltaY * sin;
        final float newY = originY + deltaX * sin + deltaY * cos;

        p1.to(newX, newY);

        rotatePoint(p2, p1.x, p1.y, rotation, width);
        rotatePoint(p3, p2.x, p2.y, 1.5707964f + rotation, height);
        rotatePoint(p4, p3.x, p3.y, rotation + 3.1415927f, width);
    }

    /**
     * The cos and sin passed in are used only to place p1. The other three corners still compute
     * their own trig from rotation.
     */
    public static void rotateRectangleVertices(float x, float y, float width, float height, float originX, float originY, float rotation,
                                               float cos, float sin, Point p1, Point p2, Point p3, Point p4) {
        float deltaX = x - originX;
        float deltaY = y - originY;

        final float newX = originX + deltaX * cos - deltaY * sin;
        final float newY = originY + deltaX * sin + deltaY * cos;

        p1.to(newX, newY);

        rotatePoint(p2, p1.x, p1.y, rotation, width);
        rotatePoint(p3, p2.x, p2.y, 1.5707964f + rotation, height);
        rotatePoint(p4, p3.x, p3.y, rotation + 3.1415927f, width);
    }

    public static boolean isMultipleOf(float value, float multipleOf) {
        // True only when the float remainder is zero: 9 and 3 give 3 - 0 == 3. A multipleOf of 0
        // makes the remainder NaN, so the result is false.
        return multipleOf - value % multipleOf == multipleOf;
    }

    /**
     * Applies the same parametric segment test as getLinesIntersection but writes no point.
     */
    public static boolean linesIntersects(float line1X1, float line1Y1, float line1X2, float line1Y2, float line2X1, float line2Y1, float line2X2, float line2Y2) {
        float xDiff = line1X1 - line2X1;
        float yDiff = line1Y1 - line2Y1;

        float dx1 = line1X2 - line1X1;
        float dy1 = line1Y2 - line1Y1;

        float dx2 = line2X2 - line2X1;
        float dy2 = line2Y2 - line2Y1;

        float d = dy2 * dx1 - dx2 * dy1;
        if(d == 0)
            return false;

        float d1 = dx2 * yDiff - dy2 * xDiff;
        float d2 = dx1 * yDiff - dy1 * xDiff;

        float r = d1 / d;
        float s = d2 / d;

        if(r >= 0 && r <= 1 && s >= 0 && s <= 1) {
            return true;
        }
        return false;
    }
    
    public static float toMultipleOf(float value, float multipleOf) {
        // This simplifies to value - value % multipleOf, which rounds toward zero because Java's %
        // takes the dividend's sign. 10 and 3 give 9, and -10 and 3 give -9.
        return value + (multipleOf - value % multipleOf) - multipleOf;
    }
}
