package io.syremex.events;

import io.syremex.lang.interfaces.DataHolder;

/**
 * A mutable reply slot: the request goes out as emit data and a listener overwrites it with the
 * answer before the synchronous emit returns.
 */
public class Bucket implements DataHolder {

    /**
     * Volatile, so an answer written on another thread is seen by the thread that reads it.
     */
    public volatile Object data;

    public Bucket() {
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the caller uses the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }
}
