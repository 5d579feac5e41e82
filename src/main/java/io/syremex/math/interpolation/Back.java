package io.syremex.math.interpolation;

/**
 * Easing that overshoots: it first moves back (in) or past the end (out) by the amount of S.
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Back {

    /** The overshoot, about 10%. */
    private static final float S = 1.70158f;

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        // The curve dips below b before rising. Its lowest point is about −0.1c, at about t =
        // 0.42d.
        return c * t * t * ((S + 1) * t - S) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t = t / d - 1;
        return c * (t * t * ((S + 1) * t + S) + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        float s = S * 1.525f;
        // t now runs from 0 to 2. The first half eases in up to b + c/2, and the second eases out
        // from there, with S scaled for the shorter halves.
        t /= d / 2;
        if (t < 1) return c / 2 * (t * t * ((s + 1) * t - s)) + b;
        t -= 2;
        return c / 2 * (t * t * ((s + 1) * t + s) + 2) + b;
    }
}
