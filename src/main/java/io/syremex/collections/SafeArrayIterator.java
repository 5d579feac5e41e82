/*
 * Walks an Array by index like ArrayIterator, but removals keep the remaining elements in order.
 */
package io.syremex.collections;

import java.util.Iterator;

public class SafeArrayIterator <T> implements Iterator<T>{

    private int cursor;
    private final Array<T> array;

    protected SafeArrayIterator(Array<T> array){
        this.array = array;
    }

    public final void reset() {
        this.cursor = 0;
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.array.size;
    }

    @Override
    public final T next() {
        return this.array.get(this.cursor++);
    }

    @Override
    public final void remove() {
        // safeRemove shifts later elements left, so stepping back makes next() return the element
        // after the removed one.
        this.array.safeRemove(this.cursor - 1);
        if(this.cursor > 0){
            this.cursor--;
        }
    }
}
