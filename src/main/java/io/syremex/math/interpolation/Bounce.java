package io.syremex.math.interpolation;

/**
 * Easing that bounces at the end (out) or at the start (in).
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Bounce {

    public static float easeIn(float t, float b, float c, float d) {
        // This mirrors easeOut in time, so the bounces come at the start.
        return c - easeOut(d - t, 0, c, d) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t /= d;
        // Four parabolas with the same curvature. The first reaches c at t = d/2.75. The later
        // arcs fall back short of c by 25%, 6.25% and 1.5625%.
        if (t < (1 / 2.75f)) {
            return c * (7.5625f * t * t) + b;
        } else if (t < (2 / 2.75f)) {
            t -= (1.5f / 2.75f);
            return c * (7.5625f * t * t + .75f) + b;
        } else if (t < (2.5f / 2.75f)) {
            t -= (2.25f / 2.75f);
            return c * (7.5625f * t * t + .9375f) + b;
        } else {
            t -= (2.625f / 2.75f);
            return c * (7.5625f * t * t + .984375f) + b;
        }
    }

    public static float easeInOut(float t, float b, float c, float d) {
        // Each half runs a full curve over 2t and is scaled by half. The second half starts from b
        // + c/2.
        if (t < d / 2) return easeIn(t * 2, 0, c, d) * .5f + b;
        return easeOut(t * 2 - d, 0, c, d) * .5f + c * .5f + b;
    }
}
