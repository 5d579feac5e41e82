package io.syremex.math.interpolation;

/**
 * Easing that oscillates like a spring around the start (in) or the end (out).
 * <p>Arguments: t time elapsed, b start value, c total change, d duration; t = 0 gives b and
 * t = d gives b + c.
 */
public final class Elastic {

    public static float easeIn(float t, float b, float c, float d) {
        // Both ends are set exactly, since the formula never quite reaches them.
        if (t == 0) return b;
        t /= d;
        // This is a float comparison, so only an exact t equal to d takes the shortcut.
        if (t == 1) return b + c;
        // The period p is 0.3d. With the amplitude equal to c, the phase p·asin(1)/2π reduces to
        // p/4.
        float p = d * .3f;
        float s = p / 4;
        t -= 1;
        return -(c * (float) Math.pow(2, 10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        if (t == 0) return b;
        t /= d;
        if (t == 1) return b + c;
        float p = d * .3f;
        float s = p / 4;
        return c * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if (t == 0) return b;
        t /= d / 2;
        if (t == 2) return b + c;
        // In/out uses a longer period, 0.45d.
        float p = d * (.3f * 1.5f);
        float s = p / 4;
        if (t < 1) {
            t -= 1;
            return -.5f * (c * (float) Math.pow(2, 10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
        }
        t -= 1;
        return c * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) * .5f + c + b;
    }
}
