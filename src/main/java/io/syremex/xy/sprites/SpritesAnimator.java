/*
 * Steps through a Sprites' frames over time, forward or in reverse, and reports each step to an
 * optional FrameListener. Each update adds the scaled dt to the elapsed time. Once that passes the
 * current frame's duration, the index moves one step and time restarts at zero, so leftover time
 * is dropped and at most one frame changes per call. Past the end, a looping animator jumps back
 * to its start frame; otherwise done is set and update does nothing until reset or set is called.
 */
package io.syremex.xy.sprites;

import io.syremex.math.MathUtils;

public final class SpritesAnimator {

    private float time;
    private float speedScale = 1;

    private int frame;
    private boolean loop;

    private boolean done;
    private boolean inverse;

    private Sprites animation;
    private FrameListener listener;


    public SpritesAnimator(Sprites defaultAnimation) {
        this(defaultAnimation, defaultAnimation.loop, defaultAnimation.random);
    }

    public SpritesAnimator(Sprites defaultAnimation, boolean loop, boolean random) {
        this(defaultAnimation, loop, random, false);
    }

    public SpritesAnimator(Sprites defaultAnimation, boolean loop) {
        this(defaultAnimation, loop, defaultAnimation.random);
    }

    public SpritesAnimator(Sprites animation, boolean loop, boolean random, boolean invert) {
        this.set(animation, loop, random, invert);
    }


    public void set(Sprites animation) {
        this.set(animation, animation.loop, animation.random);
    }

    public void set(Sprites animation, boolean loop, boolean random) {
        this.set(animation, loop, random, false);
    }

    public final void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    /**
     * reset picks the first frame in the play direction and clears done. A random start then
     * replaces that frame, and set(int) reports it again to any listener.
     */
    public void set(Sprites animation, boolean loop, boolean random, boolean invert) {

        this.animation = animation;
        this.loop = loop;
        this.inverse = invert;

        this.reset();

        if (random) {
            int frame = MathUtils.random(animation.frames);

            this.set(frame);
        }
    }

    /**
     * Reports the current frame at once as a first frame, so the new listener learns where
     * playback stands.
     */
    public void listener(FrameListener listener) {
        this.listener = listener;
        if (hasListener()) listener.onFirstFrame(frame);
    }

    public final FrameListener listener() {
        return this.listener;
    }

    public final void update(float dt) {
        if (done) return;
        unsafeUpdate(dt);
    }

    /**
     * Unlike update, this runs even after done is set.
     */
    public final void unsafeUpdate(float dt) {

        if (inverse) {
            prev(dt * speedScale);
        } else {
            next(dt * speedScale);
        }
    }

    private void prev(float dt) {
        this.time += dt;

        if (time <= animation.frameDuration[this.frame])
            return;

        --this.frame;

        if (this.frame > -1) {
            time = 0;

            if (hasListener()) {
                listener.onFrameChange(this.frame);
            }

            return;
        }

        // Reverse play ends on index 0, so that index is reported as the last frame.
        if (hasListener()) listener.onLastFrame(0);

        // Looping restarts at the highest index, and set(int) fires onFirstFrame for it.
        if (loop)
            this.set(animation.frames - 1);
        else
            this.done = true;
    }

    private void next(float dt) {

        this.time += dt;

        // The test is strictly greater: with duration 0.5 and dt 0.25 the time goes 0.25, then 0.5
        // (frame kept), then 0.75, so the frame changes on the third call.
        if (this.time <= animation.frameDuration[this.frame])
            return;

        ++this.frame;

        // Example with 4 frames: leaving frame 2 gives 3, still in range; leaving frame 3 gives 4,
        // which falls through to the end handling below.
        if (this.frame < animation.frames) {
            this.time = 0;

            if (hasListener()) {
                listener.onFrameChange(this.frame);
            }

            return;
        }

        if (hasListener()) {
            listener.onLastFrame(animation.frames - 1);
        }

        if (this.loop)
            this.set(0);
        else
            this.done = true;
    }

    /**
     * Moves to the given frame without checking the index and restarts the timer. done is left as
     * it is, unlike in both reset methods.
     */
    public final void set(int frame) {
        this.time = 0;
        this.frame = frame;

        if (hasListener()) {
            listener.onFirstFrame(this.frame);
        }
    }

    /**
     * The start frame depends on direction: the last index when inverted, otherwise 0.
     */
    public final void reset() {
        this.set(this.inverse ? animation.frames - 1 : 0);
        this.done = false;
    }

    public final void reset(int frame, boolean random) {
        if (random) {
            this.set(MathUtils.random(animation.frames));
        } else {
            this.set(frame);
        }

        this.done = false;
    }

    private boolean hasListener() {
        return this.listener != null;
    }

    public final boolean finished() {
        return this.done;
    }

    public final boolean isInverted() {
        return this.inverse;
    }

    public final Sprites animation() {
        return animation;
    }
}
