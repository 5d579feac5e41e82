package io.syremex.math.interpolation;

/**
 * Quadratic easing (t²).
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Quad {

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return c * t * t + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t /= d;
        // −t(t − 2) equals 2t − t², which rises from 0 to 1 and is flat at t = 1.
        return -c * t * (t - 2) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        t /= d / 2;
        if (t < 1) return c / 2 * t * t + b;
        t--;
        // t now runs from 0 to 1. This is easeOut's parabola, lifted by c/2.
        return -c / 2 * (t * (t - 2) - 1) + b;
    }
}
