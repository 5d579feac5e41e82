package io.syremex.events;

/**
 * An event delivered by a {@link BlockingChannel}. Channels create one per emit, so an event may
 * be kept by a listener; nothing else constructs it.
 */
public class Event implements io.syremex.lang.interfaces.Event {

    private final Object data;
    private final String error;

    /**
     * The trailing int of the longer emit forms (0 on the error paths, 2000 from SetScreenAsync).
     * It is passed through unchanged; the channel does not interpret it.
     */
    public final int code;

    private boolean propagate = true;
    /**
     * Stays -1 unless a pool assigns a slot; channels never set it.
     */
    private int index = -1;

    Event(Object data, String error, int code) {
        this.data = data;
        this.error = error;
        this.code = code;
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    /** The data as a String, or null when there is none. */
    public String asString() {
        // Any data type goes through toString, e.g. an Integer 5 gives "5".
        return data == null ? null : data.toString();
    }

    /** The error text of the four-argument emit, or null. */
    public String error() {
        return error;
    }

    @Override
    public boolean propagate() {
        return propagate;
    }

    /** Listeners registered after the current one do not receive this event. */
    @Override
    public void stop() {
        propagate = false;
    }

    @Override
    public int index() {
        return index;
    }

    @Override
    public void index(int id) {
        this.index = id;
    }
}
