/*
 * Moves a value through an ordered list of stops over time. A ScalarAnimation is built over the
 * range 0 to the last stop index, and update splits its output into the current segment
 * (currentStop) and a 0–1 progress inside that segment. step is called once per frame: it fires
 * the start listener once, then hands the two neighbouring stops and the segment progress to the
 * callback. update, invert and reset all rewrite prev, next, currentStop, isReversed and lap, so
 * these fields must be changed together.
 */
package co.teldanex.darcade.framework;

import io.syremex.collections.Array;
import io.syremex.math.MathUtils;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.easing.ScalarAnimation;

public class Animator<T> {

    public interface AnimationUpdateCallback<T> {
        void update(T start, T end, float progress);
    }

    public static class AnimationSettings {
        Easing.FUNCTION function = Easing.FUNCTION.LINEAR;
        Easing.MOD mod = Easing.MOD.IN_OUT;
        float duration = 1;
        /**
         * A negative value loops forever because the finish test needs runs >= 0. Zero makes
         * update return -1 at once, so nothing plays. A positive value is the number of laps
         * before the animation finishes.
         */
        int runs = -1;
        int frameRate = 24;
        boolean random = false;
        /**
         * Plays the stops backwards after the forward pass before a lap is counted, so one lap is
         * there and back.
         */
        boolean backAndForth = false;
        boolean interpolate = true;
        boolean inverted = false;

        public AnimationSettings setFunction(Easing.FUNCTION function) {
            this.function = function;
            return this;
        }

        public AnimationSettings setMod(Easing.MOD mod) {
            this.mod = mod;
            return this;
        }

        public AnimationSettings setDuration(float duration) {
            this.duration = duration;
            return this;
        }

        public AnimationSettings setRandom(boolean random) {
            this.random = random;
            return this;
        }

        public AnimationSettings setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public AnimationSettings setRuns(int runs) {
            this.runs = runs;
            return this;
        }

        public AnimationSettings setBackAndForth(boolean backAndForth) {
            this.backAndForth = backAndForth;
            return this;
        }

        public AnimationSettings setInterpolate(boolean interpolate) {
            this.interpolate = interpolate;
            return this;
        }

        public AnimationSettings setInverted(boolean inverted) {
            this.inverted = inverted;
            return this;
        }
    }

    private ScalarAnimation animation;
    private AnimationSettings settings;
    private Array<T> stops;
    private int stopsNumber;
    private int currentStop;
    private T prev;
    private T next;
    private boolean isReversed;
    private boolean isInverted = false;
    private AnimationUpdateCallback callback;
    private int lap;

    private Runnable onStartListener;
    private Runnable onRestartListener;
    private Runnable onFinishListener;

    /**
     * Stays true until a start listener has actually run, so a listener set after the first step
     * still fires on the next step.
     */
    private boolean isFirstFrame = true;


    public Animator(AnimationSettings settings, Array<T> stops, AnimationUpdateCallback<T> callback) {
        this.settings = settings;
        this.stops = stops;
        this.callback = callback;
        stopsNumber = stops.size();

        animation = new ScalarAnimation(0, stopsNumber - 1, settings.duration, settings.frameRate, settings.mod, settings.function);
        prev = stops.get(0);
        next = stops.get(1);
        currentStop = 0;
        isReversed = false;
        lap = 0;

        if (settings.inverted) {
            invert();
        }

        // Pre-advances through update only, so the callback is never called here. No listeners are
        // set yet, so a restart or finish reached here fires nothing.
        if (settings.random) {
            int frames = (int) (settings.duration * MathUtils.random(settings.frameRate));
            for (int i = 0; i < frames; i++) {
                update(1);
            }
        }
    }

    public boolean isRunning() {
        return !animation.finished();
    }

    public boolean isFinished() {
        return animation.finished();
    }

    public void onStartListener(Runnable listener) {
        onStartListener = listener;
    }

    public void onRestartListener(Runnable listener) {
        onRestartListener = listener;
    }

    public void onFinishListener(Runnable listener) {
        onFinishListener = listener;
    }

    /**
     * When inverted, the first segment runs from the last stop to the one before it, and update's
     * mirrored index walks the rest. The scalar animation restarts at segment 0, but lap is kept.
     */
    public void invert() {
        isInverted = !isInverted;
        if (isInverted) {
            int last = stops.lastIndex();
            prev = stops.get(last);
            next = stops.get(last - 1);
            isReversed = true;
        } else {
            prev = stops.get(0);
            next = stops.get(1);
            isReversed = false;
        }
        animation.reset();
        currentStop = 0;
    }

    public void reset() {
        if (isInverted != settings.inverted) {
            invert();
        }
        animation.reset();

        if (!isInverted) {
            prev = stops.get(0);
            next = stops.get(1);
            isReversed = false;
        } else {
            prev = stops.get(stopsNumber - 1);
            next = stops.get(stopsNumber - 2);
            isReversed = true;
        }

        lap = 0;
        currentStop = 0;
        callback.update(prev, next, 0);
        isFirstFrame = true;
    }

    /**
     * A negative result from update means nothing ran, because runs is 0 or the animation has
     * finished, so the callback is skipped.
     */
    public final void step(float progress) {

        if (isFirstFrame && onStartListener != null) {
            onStartListener.run();
            isFirstFrame = false;
        }

        float prog = update(progress);

        if (prog >= 0) {
            callback.update(prev, next, prog);
        }
    }

    private float update(float progress) {
        if (settings.runs != 0 && !animation.finished()) {
            float t = animation.update(progress);
            // t is the position across all stops, so pr reaching 1 marks the end of the current
            // segment. With currentStop 1, t = 1.3 gives pr = 0.3.
            float pr = t - currentStop;

            if (pr >= 1) {
                if (currentStop + 2 < stopsNumber) {
                    currentStop++;
                    int which = currentStop + 1;
                    prev = next;
                    // When reversed, the index is mirrored. With 4 stops, moving to segment 1
                    // gives which = 2 and next = stops[4 - 2 - 1] = stops[1], after prev =
                    // stops[2].
                    next = stops.get((isReversed) ? stopsNumber - which - 1 : which);

                } else {
                    if (!isReversed && settings.backAndForth) {
                        T temp = prev;
                        prev = next;
                        next = temp;
                        isReversed = true;
                    } else if (settings.runs >= 0 && (settings.runs <= 0 || ++lap >= settings.runs)) {
                        if (onFinishListener != null) {
                            onFinishListener.run();
                        }
                        animation.finish();
                        return 1;
                    } else {
                        if (onRestartListener != null) {
                            onRestartListener.run();
                        }
                        prev = stops.get(isInverted ? stopsNumber - 1 : 0);
                        next = stops.get(isInverted ? stopsNumber - 2 : 1);
                        isReversed = isInverted;
                    }
                    animation.reset();
                    currentStop = 0;
                }
                // Carries the overshoot into the new segment, so pr = 1.2 at a segment end becomes
                // progress 0.2 on the next one.
                pr -= 1;
            }

            if (settings.interpolate) {
                return pr;
            } else {
                return (pr < 1) ? 0 : 1;
            }

        }
        return -1;
    }

}
