package io.syremex.math.interpolation;

/**
 * Constant speed.
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Linear {

    public static float easeIn(float t, float b, float c, float d) {
        // There is no clamping: t beyond d continues past b + c.
        return c * t / d + b;
    }
}
