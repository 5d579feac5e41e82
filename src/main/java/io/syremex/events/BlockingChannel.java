package io.syremex.events;

import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named channel of events. {@link #open(String)} gives the same instance for the same name until
 * the channel is closed, so code on any thread can share it.
 * <p>Delivery is synchronous: emit runs every listener of the event on the caller's thread before
 * it returns, so a listener can answer a request through the data it was given. Listeners run over
 * a snapshot taken when emit starts, with no lock held, so they may emit, listen or stopListen on
 * the same channel; a listener added during dispatch gets the next event, not the current one.
 */
public final class BlockingChannel {

    /**
     * computeIfAbsent makes concurrent opens of one name get the same instance.
     */
    private static final ConcurrentHashMap<String, BlockingChannel> channels = new ConcurrentHashMap<>();

    private static final Callback[] NONE = new Callback[0];

    /** Set while a failing listener is being reported, so a failing log listener can't loop. */
    private static final ThreadLocal<Boolean> reporting = new ThreadLocal<>();

    private final String name;

    /** Event name to listeners in registration order; each array is replaced, never changed. */
    private final HashMap<String, Callback[]> listeners = new HashMap<>();

    private volatile boolean closed;

    private BlockingChannel(String name) {
        this.name = name;
    }

    /** Returns the channel of that name, creating it on first use. */
    public static BlockingChannel open(String name) {
        return channels.computeIfAbsent(name, BlockingChannel::new);
    }

    /** Closes every channel and empties the registry, so stale references deliver nothing. */
    public static void reset() {
        for (BlockingChannel channel : channels.values()) {
            channel.close();
        }
        channels.clear();
    }

    /** Adds a listener for the event. The same listener may be added more than once. */
    public void listen(String event, Callback<Event> listener) {
        synchronized (listeners) {
            if (closed) return;
            Callback[] old = listeners.get(event);
            if (old == null) old = NONE;
            // Copy on write: a dispatch already running keeps the old array and is unaffected by
            // this change.
            Callback[] list = new Callback[old.length + 1];
            System.arraycopy(old, 0, list, 0, old.length);
            list[old.length] = listener;
            listeners.put(event, list);
        }
    }

    /**
     * Removes every registration of this very listener instance for the event; an equal but
     * different instance, such as a fresh lambda, is not removed.
     */
    public void stopListen(String event, Callback<Event> listener) {
        synchronized (listeners) {
            Callback[] old = listeners.get(event);
            if (old == null) return;
            int n = 0;
            Callback[] list = new Callback[old.length];
            for (Callback c : old) {
                // Identity, not equals, so only this exact instance is dropped, however many times
                // it was added.
                if (c != listener) list[n++] = c;
            }
            // Nothing matched, so the existing array stays in place.
            if (n == old.length) return;
            if (n == 0) {
                // The empty event is dropped, so dispatch returns early for it.
                listeners.remove(event);
            } else {
                Callback[] trimmed = new Callback[n];
                System.arraycopy(list, 0, trimmed, 0, n);
                listeners.put(event, trimmed);
            }
        }
    }

    public void emit(String event) {
        dispatch(event, null, null, 0);
    }

    public void emit(String event, Object data) {
        dispatch(event, data, null, 0);
    }

    /** The int is kept on the event as {@link Event#code} and does not change delivery. */
    public void emit(String event, Object data, int code) {
        dispatch(event, data, null, code);
    }

    /** The int is kept on the event as {@link Event#code} and does not change delivery. */
    public void emit(String event, Object data, String error, int code) {
        dispatch(event, data, error, code);
    }

    /** Drops every listener of this channel; the channel stays open. */
    public void removeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Drops the listeners and unregisters the name, so a later open gives a fresh channel. A closed
     * channel ignores emit and listen.
     */
    public void close() {
        synchronized (listeners) {
            closed = true;
            listeners.clear();
        }
        // Removes the name only while it still maps to this instance, so closing a stale channel
        // never unregisters a newer one of the same name.
        channels.remove(name, this);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(String event, Object data, String error, int code) {
        Callback[] list;
        // The lock covers only reading the array; listeners run outside it.
        synchronized (listeners) {
            list = listeners.get(event);
        }
        if (list == null) return;

        Event e = new Event(data, error, code);
        for (Callback c : list) {
            // Checked before each listener, so stop() in one listener skips all that follow it.
            if (!e.propagate()) return;
            try {
                c.run(e);
            } catch (RuntimeException ex) {
                // A failing listener does not keep the rest from running; Errors are not caught
                // and reach the emitter.
                report(ex);
            }
        }
    }

    /** Logs a failing listener; Logger.trace emits on the log channel, so nested failures only print. */
    private static void report(RuntimeException ex) {
        // Per thread: only a failure raised while this thread is already reporting is printed
        // instead.
        if (reporting.get() != null) {
            ex.printStackTrace();
            return;
        }
        reporting.set(Boolean.TRUE);
        try {
            Logger.trace("BlockingChannel listener failed", ex);
        } finally {
            // Cleared in finally, so a throwing Logger does not leave the flag set for later
            // reports.
            reporting.remove();
        }
    }
}
