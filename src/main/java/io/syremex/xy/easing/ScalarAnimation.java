/*
 * Animates one float from a start to an end value by passing an elapsed counter to an Interpolator
 * chosen through Easing. Duration is seconds times frames per second, so time counts frames:
 * update() advances one frame and update(tick) any amount. Both return the end value once time
 * reaches duration.
 */
package io.syremex.xy.easing;

public class ScalarAnimation {

    private float time, duration, start, change;
    private Interpolator interpolator;

    /**
     * Leaves duration and interpolator unset; only inverse uses it, and it fills both.
     */
    private ScalarAnimation (float start, float end) {
        this.start  = start;
        this.change = end - start;
    }

    public ScalarAnimation (float start, float end, float seconds, Easing.MOD direction, Easing.FUNCTION func) {
        this(start, end, seconds, 24, direction, func);
    }

    public ScalarAnimation (float start, float end, float seconds, int fps, Easing.MOD direction, Easing.FUNCTION func) {
        this.start = start;
        this.change   = end - start;
        // Example: 0.5 seconds at the default 24 fps gives 12, so twelve update() calls reach the
        // end value.
        this.duration = seconds * fps;

        this.interpolator = Easing.interpolator(func, direction);
    }


    /**
     * New animation from the end back to the start, sharing the interpolator and duration, with
     * its own time at 0; this one is unchanged.
     */
    public ScalarAnimation inverse() {
        ScalarAnimation out = new ScalarAnimation(start + change, start);

        out.duration      = this.duration;
        out.interpolator  = this.interpolator;

        return out;
    }



    /**
     * Swaps the ends in place and restarts; for example start 10, change 5 becomes start 15,
     * change -5.
     */
    public final void reverse() {
        float oldStart = start;
        start += change;
        change = oldStart - start;
        time = 0;
    }


    public final void reset() {
        time = 0;
    }


    public final float set() {
        reset();

        return start;
    }


    /**
     * Keeps the current duration and elapsed time.
     */
    public final void set(float start, float end) {
        set(start, end, duration);
    }


    public final void set(float start, float end, float seconds, int fps) {
        set(start, end, seconds * fps);
    }


    public final void set(float start, float end, float duration) {
        this.start  = start;
        this.change = end;
        change      = end - start;

        this.duration = duration;
    }

    public final void finish() {
        time = duration;
    }

    public final boolean finished() {
        return (time >= duration);
    }

    /**
     * Lookup at a given time that leaves the stored time untouched.
     */
    public final float at(float time) {
        return (time >= duration) ? start + change : interpolator.interpolate(time, start, change, duration);
    }

    public final float update(float tick) {
        time += tick;

        return (time >= duration) ? start + change : interpolator.interpolate(time, start, change, duration);
    }

    public final float update() {
        time++;

        return (time >= duration) ? start + change : interpolator.interpolate(time, start, change, duration);
    }

}
