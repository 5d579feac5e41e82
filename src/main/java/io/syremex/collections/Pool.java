/*
 * Keeps a fixed array of prebuilt objects in which slots 0..num-1 are in use and the rest wait to
 * be handed out, and each pooled object's index matches its slot. get() takes the slot just past
 * num. free swaps a slot with the last used one, so the used range stays packed. Objects built
 * after the pool runs dry carry index -1, and freeing them does nothing.
 */
package io.syremex.collections;

import io.syremex.lang.interfaces.Freeable;

import java.util.Arrays;
import java.util.RandomAccess;
import java.util.function.Consumer;

/**
 * This is a 'safe pool' though it doesn't use locks.
 * <br>Note that get() method doesn't actually removes the element so you can mess up if you use free(int) method incorrectly!
 *
 * @param <T>
 */
public class Pool <T extends Indexable> implements IPool<T>, java.lang.Iterable<T>, RandomAccess, Freeable{

    private final T[] list;
    private final int capacity;

    public int num;
    /**
     * Count of slots not handed out; num plus free always equals capacity.
     */
    private int free;

    private Builder<T> builder;
    private Array<PoolIterator<T>> iterators;

    public Pool (T[] list, Builder<T> builder){
        this.list = list;
        this.capacity = list.length;
        this.builder = builder;
        reset();
        fill();
    }

    public boolean hasFree(){
        return free > 0;
    }

    public void reset(){
        num = 0;
        free = capacity;
    }

    public void fill() {
        for(int i = 0; i < capacity; i++){
            // Each slot gets a fresh object whose index equals its slot, and swap keeps that true.
            list[i] = this.builder.create();
            list[i].index(i);
        }
    }

    public T[] pool(){
        return list;
    }

    public T get(){
        T obj;
        if (free > 0){
            obj = list[num++];
            free--;
        } else {
            // pool exhausted: hand out an unpooled instance
            obj = builder.create();
            obj.index(-1);
        }
        return obj;
    }

    public boolean free(Array<T> items) {
        // Uses the items array's cached iterator 0, so items ends up empty; the result comes from
        // the last item only, and an empty items gives true.
        ArrayIterator<T> iterator = items.iterator(0);
        boolean freed = true;
        while (iterator.hasNext()) {
            T item = iterator.next();
            iterator.remove();
            freed = free(item);
        }
        return freed;
    }

    public boolean free(T obj){
        free(obj.index());
        // True when obj was never pooled or every slot is now free; freeing a pooled object while
        // others stay in use gives false.
        return obj.index() == -1 || free >= capacity;
    }

    @Override
    public void free (int position){
        if (position == -1){
            return;
        }
        if (free < capacity){
            // With slots A,B,C and num 3, free(0) swaps A with C, giving C,B,A with indices 0,1,2
            // and num 2, so A waits to be handed out again.
            swap(position, num - 1);
            free++;
            num--;
        }
    }

    private void swap(int id1, int id2) {
        T tmp = list[id1];
        list[id1] = list[id2];
        list[id2] = tmp;
        list[id1].index(id1);
        list[id2].index(id2);
    }

    @Override
    public T get(int index){
        return list[index];
    }

    /**
     * After free, the returned object sits just past num, so the next get() hands out this same
     * object again.
     */
    public T getAndFree(int index){
        T hlp = get(index);
        free(index);
        return hlp;
    }

    @Override
    public int size(){
        return num;
    }

    public int capacity(){
        return capacity;
    }

    public T first(){
        return get(0);
    }

    public T last(){
        return get(num - 1);
    }

    public boolean hasOne(){
        return !isEmpty();
    }

    public boolean isEmpty(){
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
        // Iterators are created up to replaceId; as in PoolList, the reused iterator is rewound.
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
    
    @Override
    public void free() {
        // Only the slot contents are cleared, because list is final and the array itself is kept.
        if (list != null) {
            Arrays.fill(list, null);
        }
        this.builder = null;
        this.iterators = null;
    }
}
