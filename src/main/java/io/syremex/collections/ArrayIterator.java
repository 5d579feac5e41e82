/*
 * Walks an Array by index, rereading its size on each hasNext so that removals during the walk
 * shorten it.
 */
package io.syremex.collections;

import java.util.Iterator;

public class ArrayIterator<T> implements Iterator<T>{

    private int cursor;
    private final Array<T> array;

    protected ArrayIterator(Array<T> array){
        this.array = array;
    }

    public final void reset(){
        this.cursor = 0;
    }
    
    @Override
    public final boolean hasNext(){
        return this.cursor < this.array.size;
    }

    @Override
    public final T next(){
        return this.array.get(this.cursor++);
    }

    @Override
    public final void remove() {
        // Array.remove fills this slot with the last element, so the cursor steps back to visit
        // that element next.
        this.array.remove(this.cursor - 1);
        if(this.cursor > 0){
            this.cursor--;
        }
    }
}
