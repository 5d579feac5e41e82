package io.syremex.math.interpolation;

/**
 * Sinusoidal easing.
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Sine {

    public static float easeIn(float t, float b, float c, float d) {
        // 1 − cos over a quarter turn runs from 0 to 1 and starts flat.
        return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        return c * (float) Math.sin(t / d * (Math.PI / 2)) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        // Half a cosine turn, from 1 to −1, rescaled to run from 0 to c.
        return -c / 2 * ((float) Math.cos(Math.PI * t / d) - 1) + b;
    }
}
