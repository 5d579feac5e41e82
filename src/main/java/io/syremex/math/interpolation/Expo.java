package io.syremex.math.interpolation;

/**
 * Exponential easing (2^10t); the ends are exact since the curve itself never reaches them.
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Expo {

    public static float easeIn(float t, float b, float c, float d) {
        // At t = 0 the formula would give b + c·2^−10, about 0.1% of c away from b, so the start
        // is set exactly.
        return (t == 0) ? b : c * (float) Math.pow(2, 10 * (t / d - 1)) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        // At t = d the formula would fall 2^−10 of c short of b + c.
        return (t == d) ? b + c : c * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if (t == 0) return b;
        if (t == d) return b + c;
        t /= d / 2;
        if (t < 1) return c / 2 * (float) Math.pow(2, 10 * (t - 1)) + b;
        t--;
        return c / 2 * (-(float) Math.pow(2, -10 * t) + 2) + b;
    }
}
