/*
 * Counts whole steps of s seconds while a timer of time seconds runs, and reports each new count
 * to a listener. Callers poll next to advance the count and done to see whether the timer has run
 * out.
 */
package co.teldanex.darcade.framework;

public class Counter {
    private SimpleTimer timer;
    private long last;
    private long step;
    private int count;
    private CounterListener listener;

    public Counter(long time, long s) {
        timer = new SimpleTimer(time);
        step = s * 1000;
    }

    public void onChange(CounterListener l) {
        listener = l;
    }

    public void start() {
        count = 0;
        last = System.currentTimeMillis();
        timer.start();
        // The listener must be set with onChange before start, since start and next call it
        // without a null check.
        listener.count(0);
    }

    public boolean done() {
        return timer.finished();
    }

    public void next() {
        long diff = (System.currentTimeMillis() - last);
        if (diff >= step) {
            // The float sum is truncated back to int. With step 1000 ms and 2500 ms elapsed, count
            // rises by 2, and the spare 500 ms is lost because last is reset.
            count += (float) diff / step;
            listener.count(count);
            last = System.currentTimeMillis();
        }
    }

    public interface CounterListener {
        void count(int value);
    }

    private static class SimpleTimer {
        private long elapsed = -1;
        private long seconds;

        SimpleTimer(long s) {
            seconds = s * 1000;
        }

        public void set(long s) {
            seconds = s * 1000;
        }

        public void start() {
            elapsed = System.currentTimeMillis();
        }

        public final boolean started() {
            return (elapsed != -1);
        }

        /**
         * Returns true before start and after expiry. On expiry it clears the start time, so the
         * timer must be started again.
         */
        final boolean finished() {
            if (elapsed != -1) {
                if (System.currentTimeMillis() - elapsed >= seconds) {
                    if (elapsed != -1) {
                        elapsed = -1;
                    }
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
    }
}
