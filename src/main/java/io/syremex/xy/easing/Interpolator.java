/*
 * Easing curve: value at a time between start and start plus change, over duration.
 */
package io.syremex.xy.easing;

public interface Interpolator {
    public abstract float interpolate(float fraction, float start, float change, float duration);
}
