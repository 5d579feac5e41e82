/*
 * Base for units of work run by TaskQueue and TaskQueueThread. Subclasses supply run(). The
 * runOnce flag tells the queues to drop the task after one run, and the queue flag makes it wait
 * for the next pass. finish() marks completion and fires onFinished.
 */
package io.syremex.tasks;

public abstract class Task implements Runnable {
    volatile boolean finished;
    private Object data;
    boolean runOnce;
    boolean queue;

    public int id;

    public Task() {
        this(true, false);
    }

    public Task(Object data) {
        this(true, false);
        this.data = data;
    }

    public Task(Object data, boolean runOnce, boolean queue) {
        this.runOnce = runOnce;
        this.queue = queue;
        this.data = data;
        // The cast to int keeps only the low 32 bits of the current time in milliseconds.
        id = (int) System.currentTimeMillis();

        new RuntimeException().printStackTrace();
    }

    public Task(boolean runOnce) {
        this(runOnce, false);
    }

    public Task(boolean runOnce, boolean queue) {
        this.runOnce = runOnce;
        this.queue = queue;
        id = (int) System.currentTimeMillis();
    }

    public boolean runOnce() {
        return runOnce;
    }

    public boolean finished() {
        return finished;
    }

    public void restart() {
        finished = false;
    }

    public void finish() {
        finished = true;

        onFinished();
    }

    public void onFinished() {

    }

    public Task setData(Object data) {
        this.data = data;

        return this;
    }

    /**
     * Hands the payload over once: data is cleared, so a second call returns null until setData is
     * used again.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        T value = (T) data;
        data = null;

        return value;
    }
}
