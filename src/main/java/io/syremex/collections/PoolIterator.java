/*
 * Walks a pool's used slots by index and can free the current item during the walk.
 */
package io.syremex.collections;

import java.util.Iterator;

public class PoolIterator <T extends Indexable> implements Iterator <T>{

    private int cursor;
    private final IPool<T> pool;

    protected PoolIterator(IPool<T> pool){
        this.pool = pool;
    }

    public final void reset() {
        this.cursor = 0;
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.pool.size();
    }

    @Override
    public final T next() {
        return this.pool.get(this.cursor++);
    }

    @Override
    public final void remove() {
        this.pool.free(this.cursor - 1);
        // Both pools refill the freed slot from later items, so the cursor steps back; if the last
        // used slot was freed, the cursor stays past size.
        if (this.cursor <= this.pool.size() && this.cursor > 0) {
            this.cursor--;
        }
    }
}
