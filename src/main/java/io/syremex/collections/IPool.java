/*
 * Slot-indexed pool access that PoolIterator uses to read and free items.
 */
package io.syremex.collections;

public interface IPool <T extends Indexable> {

    void free(int id);

    T get(int id);

    int size();
}
