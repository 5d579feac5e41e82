/*
 * Runs tasks on a dedicated daemon worker thread. queue() appends a task under the lock and wakes
 * the worker, which runs every task in a pass, calls onFinished on runOnce tasks and removes them,
 * and keeps the rest for later passes. A static map groups instances by name through keepTrack, so
 * the static methods can cancel, exit or poll a whole group. Every access to an instance's queue,
 * and every wake-up, goes through its lock object, which several instances may share.
 */
package io.syremex.tasks;

import io.syremex.collections.Array;
import io.syremex.collections.ArrayIterator;
import io.syremex.collections.Map;
import io.syremex.log.Logger;

import java.util.Iterator;

public class TaskQueueThread implements Runnable {
    /**
     * Maps a group name to its registered threads; only keepTrack adds entries, and nothing in
     * this class removes them.
     */
    private static final Map<String, Array<TaskQueueThread>> threads;

    private volatile Runnable onFinished;

    private volatile boolean running;
    private volatile boolean keepAlive;

    private final Thread thread;

    private final Array<Task> queue;
    private final Object lock;
    /**
     * One iterator is reused across passes; run() resets it after each pass so the next pass
     * starts at the head.
     */
    private final ArrayIterator<Task> it;

    static {
        threads = new Map<>(2);
    }

    public static void cancelAll() {
        threads.forEachValue((value) -> {
            Iterator<TaskQueueThread> it = value.iterator();

            while (it.hasNext())
                it.next().cancel();

            return true;
        });
    }

    public static void finishAll() {
        threads.forEachValue((value) -> {
            Iterator<TaskQueueThread> it = value.iterator();

            while (it.hasNext())
                it.next().exit();

            return true;
        });
    }

    public static void cancel(String name, Runnable callback) {
        Array<TaskQueueThread> array = threads.get(name);
        if (array != null) {
            Iterator<TaskQueueThread> it = array.iterator();
            while (it.hasNext())
                it.next().cancel();
        }

        // The callback runs synchronously on the caller, even when no group has that name.
        if (callback != null)
            callback.run();
    }

    public static void finish(String name, Runnable callback) {
        Array<TaskQueueThread> array = threads.get(name);
        if (array != null) {
            Iterator<TaskQueueThread> it = array.iterator();
            while (it.hasNext())
                it.next().exit();
        }

        if (callback != null)
            callback.run();
    }

    // true if at least one thread of the group still has queued tasks
    public static boolean busy(String name) {
        Array<TaskQueueThread> array = threads.get(name);
        if (array != null) {
            Iterator<TaskQueueThread> it = array.iterator();
            while (it.hasNext()) {
                if (it.next().busy()) {
                    return true;
                }
            }
        }

        return false;
    }

    {
        running = true;
    }

    public TaskQueueThread(String id, int initialCapacity, boolean keepAlive, boolean autoStart, Object lock) {
        queue = new Array<>(initialCapacity);
        this.keepAlive = keepAlive;
        // Passing a shared lock lets several workers and their callers use one monitor; null gives
        // this instance its own.
        this.lock = (lock != null) ? lock : new Object();

        it = queue.iterator();

        thread = new Thread(this, id);
        // The worker is a daemon at the maximum priority of 10, so it does not keep the process
        // alive. Without autoStart, start() must be called once before queued tasks run.
        thread.setPriority(10);
        thread.setDaemon(true);
        if (autoStart)
            thread.start();
    }

    public TaskQueueThread(String id, int initialCapacity) {
        this(id, initialCapacity, false);
    }

    public TaskQueueThread(String id, int initialCapacity, boolean keepAlive) {
        this(id, initialCapacity, keepAlive, true);
    }

    public TaskQueueThread(String id, int initialCapacity, boolean keepAlive, boolean autoStart) {
        this(id, initialCapacity, keepAlive, autoStart, null);
    }

    public void onFinish(Runnable callback) {
        synchronized (lock) {
            onFinished = callback;

            lock.notifyAll();
        }
    }

    public void queue(Task task) {
        synchronized (lock) {
            queue.add(task);

            // Waking the worker lets it start a pass now instead of after its wait ends.
            lock.notifyAll();
        }
    }

    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void start() {
        thread.start();
    }

    public void cancel() {
        synchronized (lock) {
            // A pass in progress holds the lock, so cancel waits for it to end; the next pass then
            // finds nothing to run.
            queue.empty();

            lock.notifyAll();
        }
    }

    public boolean busy() {
        synchronized (lock) {
            return queue.hasOne();
        }
    }

    public void exit() {
        synchronized (lock) {
            // The worker sees the cleared flag once its current pass or wait ends, and then leaves
            // run().
            running = false;

            lock.notifyAll();
        }
    }

    // registers this thread in a named group, so the group can be cancelled or finished together
    public TaskQueueThread keepTrack(String groupId) {
        synchronized (lock) {
            Array<TaskQueueThread> array = threads.get(groupId);
            if (array == null) {
                array = new Array<>();
                threads.put(groupId, array);
            }
            array.add(this);

            lock.notifyAll();
        }

        return this;
    }

    @Override
    public void run() {
        // The loop exits once exit() clears running or, without keepAlive, after a single pass
        // over a non-empty queue.
        boolean passed = false;
        while(running) {
            synchronized (lock) {
                // Tasks run while the lock is held, so queue(), cancel() and the other methods
                // locking on it block until the pass ends.
                if (queue.size() > 0) {
                    while(it.hasNext()) {
                        Task task = it.next();

                        task.run();

                        if (task.runOnce) {
                            // The flag is set directly instead of through finish(), and onFinished
                            // is called here. Removing the task through the iterator keeps it from
                            // running again.
                            task.finished = true;
                            task.onFinished();

                            it.remove();
                        }
                    }
                    it.reset();
                    passed = true;

                    if (onFinished != null)
                        onFinished.run();
                }

                if (keepAlive) {
                    try {
                        // With keepAlive the worker repeats a pass at least every five seconds
                        // even without a notification, so tasks that are not runOnce run
                        // periodically.
                        lock.wait(5000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop continues and checks running
                        // again.
                        Logger.trace(e);
                    }
                } else if (passed) {
                    // Without keepAlive, tasks queued after the first non-empty pass are not run
                    // by this worker.
                    running = false;
                } else {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Logger.trace(e);
                    }
                }
            }
        }
    }
}
