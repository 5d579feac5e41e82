package io.syremex.math.interpolation;

/**
 * Quartic easing (t⁴).
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Quart {

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return c * t * t * t * t + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        // Shifting t to −1..0 makes 1 − t⁴ rise from 0 to 1 and end flat.
        t = t / d - 1;
        return -c * (t * t * t * t - 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        // t runs from 0 to 2. Each half covers c/2.
        t /= d / 2;
        if (t < 1) return c / 2 * t * t * t * t + b;
        t -= 2;
        return -c / 2 * (t * t * t * t - 2) + b;
    }
}
