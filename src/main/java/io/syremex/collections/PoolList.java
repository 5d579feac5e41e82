/*
 * Keeps a fixed array of prebuilt objects in which the used slots 0..num-1 stay in the order they
 * were handed out, and each object's index tracks its slot. get() takes the slot after the used
 * range. When every slot is in use, get() instead recycles slot 0 and shifts the rest left. free
 * shifts later items left and parks the freed object just past the used range. get() never builds
 * objects; it only hands out the ones created by fill. Reusable PoolIterators cached by id walk
 * the used range.
 */
package io.syremex.collections;

import java.util.RandomAccess;
import java.util.function.Consumer;

/**
 * This is a 'safe pool' though it doesn't use locks (this is not thread-safe!).
 * <br>It needs time to be filled up and change items.
 * <br>Note that get() method doesn't actually removes the element so you can mess up if you use free(int) method incorrectly!
 *
 * @param <T>
 */
public class PoolList <T extends Indexable> implements IPool<T>, Iterable<T>, RandomAccess{

    private final T[] list;
    private final int capacity;

    private int num;
    /**
     * num plus free always equals capacity, so free reaching 0 means num equals capacity.
     */
    private int free;

    private Array<PoolIterator<T>> iterators;

    public PoolList (T[] list, Builder<T> builder){
        this.list = list;
        this.capacity = list.length;
        reset();
        fill(builder);
    }

    public void reset(){
        num = 0;
        free = capacity;
    }

    public final void fill(Builder<T> builder) {
        for(int i = 0; i < capacity; i++){
            list[i] = builder.create();
            list[i].index(i);
        }
    }

    public final T[] list(){
        return list;
    }

    public final T get() {
        T obj;
        if (free > 0){
            obj = list[num++];
            free--;
        } else {
            // no free slot: recycle the oldest item and move it to the end
            obj = list[0];
            obj.index(capacity - 1);
            for (int i = 1, j = 0; i < num; i++, j++){
                list[j] = list[i];
                list[j].index(j);
            }
            // With capacity 3 and slots A,B,C, get() returns A and leaves B,C,A with indices
            // 0,1,2.
            list[obj.index()] = obj;
        }
        return obj;
    }

    @Override
    public final T get(int index){
        return list[index];
    }

    public final void free(T obj){
        free(obj.index());
    }

    @Override
    public final void free(int position){
        if (position >= 0 && position < capacity) {
            if (num > 0){
                T obj = list[position];
                // The freed object is given the last used position, then later items shift left.
                // With A,B,C and num 3, free(0) gives B,C,A with num 2, keeping B before C.
                obj.index(num - 1);
                for (int i = position + 1; i < num; i++){
                    list[(i-1)] = list[i];
                    // Each item's index matches its slot, so decrementing it follows the one-place
                    // move left.
                    list[(i-1)].index(list[(i-1)].index() - 1);
                }
                if (obj.index() > -1) {
                    list[obj.index()] = obj;
                }
                free++;
                num--;
            }
        }
    }

    @Override
    public final int size(){
        return num;
    }

    public final int capacity(){
        return capacity;
    }

    public final T first(){
        return get(0);
    }

    public final T last(){
        return get(num - 1);
    }

    public final boolean hasFree(){
        return free > 0;
    }

    public final boolean hasOne(){
        return !isEmpty();
    }

    public final boolean isEmpty(){
        return num == 0;
    }

    @Override
    public String toString(){
        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (int i = 0; i < num; i++){
            stringBuilder.append(get(i)).append(" ");
        }
        return stringBuilder.append("]").toString();
    }

    public PoolIterator<T> iterator(int replaceId) {
        if (iterators == null){
            iterators = new Array<>(1);
        }
        int size = iterators.size;
        if (replaceId >= size){
            for (int i = size; i <= replaceId; i++){
                iterators.add(new PoolIterator<T>(this));
            }
        }
        PoolIterator<T> iterator = iterators.get(replaceId);
        iterator.reset();
        return iterator;
    }

    @Override
    public PoolIterator<T> iterator() {
        return new PoolIterator<>(this);
    }

    @Override
    public void forEach(Consumer<? super T> action){
        if (action == null) {
            throw new NullPointerException();
        }
        for(int i = 0; i < num; i++){
            action.accept(list[i]);
        }
    }
}
