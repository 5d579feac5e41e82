/*
 * Indexable event that answers propagate() and can be stopped.
 */
package io.syremex.lang.interfaces;

import io.syremex.collections.Indexable;

public interface Event extends Indexable {

    boolean propagate();

    void stop();

}
