package io.syremex.math;

import java.util.Random;

/**
 * Float math helpers. The random methods share one generator, seeded by {@link #setRandomSeed(long)};
 * int bounds are exclusive at the top, so random(n) and random(a, b) can index arrays.
 */
public final class MathUtils {

    /** Tolerance of floatEquals, isEqual and isZero. */
    private static final float EPSILON = 0.000001f;

    private static final float PI2 = (float) (Math.PI * 2);

    /**
     * One generator for every caller. java.util.Random is thread-safe, but a seeded sequence
     * repeats only when a single thread draws from it.
     */
    private static final Random random = new Random();

    public static float sin(float rad) {
        return (float) Math.sin(rad);
    }

    public static float cos(float rad) {
        return (float) Math.cos(rad);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float toDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /** Wraps an angle in degrees into [0, 360), e.g. -90 gives 270. */
    public static float to360Degrees(float degrees) {
        float d = degrees % 360f;
        if (d < 0) d += 360f;
        // A tiny negative input rounds up to 360 after the addition.
        return d >= 360f ? 0f : d;
    }

    /** Wraps an angle in radians into [0, 2π). */
    public static float toPI2Radians(float radians) {
        float r = radians % PI2;
        if (r < 0) r += PI2;
        // As in to360Degrees, a tiny negative input would otherwise round up to exactly PI2.
        return r >= PI2 ? 0f : r;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2. */
    public static int round(float value) {
        return Math.round(value);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    /** The multiple of multiple nearest to value, e.g. (7, 5) gives 5 and (8, 5) gives 10. */
    public static float roundToMultiple(float value, float multiple) {
        // Halves round up, so (7.5, 5) gives 10.
        return Math.round(value / multiple) * multiple;
    }

    /** The smallest power of two not below value, e.g. 300 gives 512; 1 for values up to 1. */
    public static int nextPowerOfTwo(int value) {
        if (value <= 1) return 1;
        // For 300, 299 gives 256 and the shift gives 512. For 512, 511 gives 256, then 512. Above
        // 2^30 the shift overflows to Integer.MIN_VALUE.
        return Integer.highestOneBit(value - 1) << 1;
    }

    public static boolean floatEquals(float a, float b) {
        // The tolerance is absolute. From 16 upward the float step exceeds EPSILON, so only
        // exactly equal values match.
        return Math.abs(a - b) <= EPSILON;
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) <= EPSILON;
    }

    public static boolean isZero(float value) {
        return Math.abs(value) <= EPSILON;
    }

    public static float min(float a, float b, float c) {
        return Math.min(a, Math.min(b, c));
    }

    public static float max(float a, float b, float c) {
        return Math.max(a, Math.max(b, c));
    }

    /** Hermite step: 0 at or below edge0, 1 at or above edge1, smooth in between. */
    public static float smoothstep(float edge0, float edge1, float x) {
        // With edge0 equal to edge1, x above gives 1, x below gives 0, and x equal gives NaN,
        // because NaN passes through clamp.
        float t = clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** In [0, 1). */
    public static float random() {
        return random.nextFloat();
    }

    /** In [0, n), n > 0. */
    public static int random(int n) {
        // n must be positive, or nextInt throws IllegalArgumentException.
        return random.nextInt(n);
    }

    /** In [0, n). */
    public static float random(float n) {
        return random.nextFloat() * n;
    }

    /** In [a, b), b > a; random(-1, 1) gives only -1 or 0. */
    public static int random(int a, int b) {
        // b − a must be positive and must fit in an int.
        return a + random.nextInt(b - a);
    }

    /** In [a, b). */
    public static float random(float a, float b) {
        return a + random.nextFloat() * (b - a);
    }

    /** -1 or 1. */
    public static int randomSign() {
        return random.nextBoolean() ? 1 : -1;
    }

    public static void setRandomSeed(long seed) {
        // This resets the shared sequence for every caller.
        random.setSeed(seed);
    }
}
