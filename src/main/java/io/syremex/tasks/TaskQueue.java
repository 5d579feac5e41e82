/*
 * Runs tasks cooperatively on the thread that built the queue. That thread calls next() to run
 * every task in running once, drop the finished ones, then take in tasks that other threads passed
 * to add(), which only parks them in queued. All three lists are guarded by the running array's
 * monitor. cancel() empties them and sets abort, which ends a pass at its next task and stays set
 * until another task is added.
 */
package io.syremex.tasks;

import io.syremex.collections.Array;
import io.syremex.util.ToStringBuilder;

public class TaskQueue {
    private Runnable runnable;

    private volatile boolean abort = false;
    private final Thread thread;

    private final Array<Task> running;
    private final Array<Task> finished;
    private final Array<Task> queued;

    {
        // The owner is whichever thread constructs the queue; add() compares the caller against it
        // to decide between running and parking a task.
        thread = Thread.currentThread();
    }

    public TaskQueue(int initialCapacity) {
        running = new Array<>(initialCapacity);
        finished = new Array<>(initialCapacity);
        queued = new Array<>(initialCapacity);
    }

    public void onFinish(Runnable runnable) {
        this.runnable = runnable;
    }

    public void add(final Runnable runnable) {
        add(new Task() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    public void add(Task task) {
        if (task == null)
            return;

        synchronized (running) {
            // Any newly added task lifts an earlier cancel, so later passes run again.
            if (abort)
                abort = false;

            // On the owner thread a task with the queue flag waits for next(). Any other task runs
            // at once and stays in running only if it is not runOnce.
            if (Thread.currentThread() == thread) {
                if (task.queue) {
                    running.add(task);
                } else {
                    task.run();
                    if (task.runOnce)
                        task.finish();
                    else
                        running.add(task);
                }
            } else {
                // Adding the same task again from another thread before next() runs it on the
                // calling thread and takes it out of queued.
                if (queued.contains(task)) {
                    task.run();
                    queued.remove(task);

                    return;
                }

                queued.add(task);
            }
        }
    }

    public void cancel() {
        synchronized (running) {
            running.empty();
            queued.empty();
            finished.empty();

            abort = true;
        }
    }

    public boolean busy() {
        synchronized (running) {
            return running.hasOne();
        }
    }

    private synchronized void executeList() {
        if (running.size > 0) {
            // The count is read once, so the pass covers the tasks present when it started. A task
            // counts as done if it is runOnce or if it set finished itself during run().
            int e = running.size;
            for(int i = 0; i < e; ++i) {
                Task task = (Task) running.list[i];

                if (abort)
                    break;

                if (task != null) {
                    task.run();
                    if (task.runOnce) {
                        task.finish();
                        finished.add(task);
                    } else if (task.finished) {
                        finished.add(task);
                    }
                }
            }
        }

        if (finished.size > 0) {
            int e = finished.size;
            for(int i = 0; i < e; ++i) {
                // Done tasks are removed from running only after the pass, so the loop's indexes
                // stay valid while it runs.
                running.remove((Task) finished.list[i]);
                finished.list[i] = null;
            }
            finished.clear();
        }

        // The onFinish callback runs after every pass, whether or not any task finished.
        if (runnable != null)
            runnable.run();
    }

    public final void next() {
        synchronized (running) {
            if (running.size > 0)
                executeList();

            if (queued.size > 0) {
                int i = queued.size;
                // When next() is called on the owner thread, each parked task goes through the
                // owner branch of add(), so it runs now or joins running.
                for (int n = 0; n < i; ++n)
                    add((Task) queued.list[n]);

                queued.clear();
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("thread", thread.getName())
            .append("list", running)
            .append("queued", queued)
        .toString();
    }
}
