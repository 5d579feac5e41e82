package io.syremex.collections;

import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Condition;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.lang.interfaces.ReturnCallback;
import io.syremex.math.MathUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * Growable list over a raw Object[]; only indexes below size hold live elements, slots from size
 * to list.length are spare capacity.
 */
public class Array<T> implements java.lang.Iterable<T>, RandomAccess, Freeable {

    /**
     * Public and read directly by callers; after free() it is null and every method touching it
     * throws.
     */
    public Object[] list;

    public int size;

    private Array<ArrayIterator<T>> iterators;

    public Array() {
        this(1);
    }

    public Array(int capacity) {
        list = new Object[capacity];
        size = 0;
    }

    @SuppressWarnings("unchecked")
    public Array(Array<T> source) {
        // Capacity matches the source's backing array, so addAll never needs to grow here.
        this(source.list.length);
        addAll(source);
        // Redundant after addAll, which already advanced size by source.size.
        this.size = source.size;
    }

    public final int size() {
        return size;
    }

    public final int capacity() {
        return list.length;
    }

    public final int lastIndex() {
        return size - 1;
    }

    /** Sets list size to 0. <b><u>Does not free memory.</u></b>*/
    public final void clear() {
        size = 0;
    }

    /** Nulls all stored elements and sets list size to 0. <b><u>Does not free the internal array.</u></b>*/
    public final void empty() {
        if (list == null) {
            return;
        }
        for (int i = 0; i < this.size; i++) {
            list[i] = null;
        }
        size = 0;
    }

    public final void free() {
        list = null;
    }

    public final boolean hasOne() {
        return size > 0;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final boolean isFull() {
        return size >= list.length;
    }

    /**
     * Grows to exactly size + ts.length when short, so repeated varargs adds reallocate each time
     * instead of doubling.
     */
    public final Array<T> add(T... ts) {
        expandIN(ts.length);
        System.arraycopy(ts, 0, list, size, ts.length);
        size += ts.length;
        return this;
    }

    /** Adds an element to the end of the list. Size is increased by 1, all past elements keep their original position.
     *
     * @param value */
    public final void add(T value) {
        // Grows one step early: the array doubles when the slot being written is the last free
        // one, so a full array is never left behind.
        if (size + 1 >= list.length) {
            expand();
        }
        list[size++] = value;
    }

    /**
     * Adding an Array to itself copies its first size elements once, since source.size is read
     * before size changes.
     */
    public final void addAll(Array<T> source) {
        expandIN(source.size);
        System.arraycopy(source.list, 0, list, size, source.size);
        size += source.size;
    }

    /** Adds an element to given position in list. This function uses lists arrayCopy - because of this the speed of this function depends upon size of given array list. This function is overloaded (@see void add(T) )
     * <br>Elements from the position onwards are shifted one place to the right.
     *
     * @param value
     * @param position
     */
    public final void addAt(T value, int position) {
        // Any position at or past size appends at the end; a negative position reaches the
        // arraycopy calls and throws.
        if (position >= size) {
            add(value);

        } else {
            if (size >= list.length - 1) {
                expand();
            }
            // Copies the live part first because the shifts below write into the same array they
            // read from.
            Object[] tempList = new Object[size];
            System.arraycopy(list, 0, tempList, 0, size);

            if (position == 0) {
                list[0] = value;
                System.arraycopy(tempList, 0, list, 1, size);
                size++;

            } else {
                System.arraycopy(tempList, 0, list, 0, position);
                list[position] = value;
                System.arraycopy(tempList, position, list, position + 1, size - position);
                size++;
            }
        }
    }

    /** Makes list internal array bigger
     *
     * @param tempSize int new size of list array */
    public final void resize(int tempSize) {
        Object[] temp = new Object[tempSize];
        // Shrinking below size drops the tail elements but leaves size unchanged, so later reads
        // past the new length throw.
        System.arraycopy(list, 0, temp, 0, Math.min(size, tempSize));
        list = temp;
    }

    /** Make lists array exactly as big as its size.
     * <p>Must be used by freeing method in objects. */
    public void shrink() {
        // With size 0 this leaves a zero-length array; the next add() then expands it to length 1.
        if (size < list.length) {
            Object[] temp = new Object[size];
            System.arraycopy(list, 0, temp, 0, size);
            list = temp;
        }
    }

    /** Make lists array big enough to store tempSize number of indexes.
     * <p>Used by add() functions.
     * @param tempSize */
    private void expandIN(int tempSize) {
        if (size + tempSize > list.length){
            resize(size + tempSize);
        }
    }

    private void expand() {
        // Doubles capacity, or goes to 1 from an empty array; e.g. 4 becomes 8.
        resize(MathUtils.ceil(list.length < 1.f ? 1.f : list.length * 2));
    }

    public final boolean contains(T value) {
        return indexOf(value) != -1;
    }

    /** Will find an first occurance of given value in list.
     *
     * @param value
     * @return If value is not found in this list -1 will be returned, otherwise position of given value in list
     */
    public final int indexOf(T value) {
        if (size == 0){
            return -1;
        }
        for (int i = 0; i < size; i++) {
            if(Objects.equals(list[i], value)){
                return i;
            }
        }
        return -1;
    }

    /** Returns last index of given value.
     *
     * @param value T instance of given class
     * @return Index of last occurance of given value or -1 if the value is not in the list.
     *
     */
    public final int lastIndexOf(T value) {
        if (size == 0){
            return -1;
        }
        for (int i = size - 1; i > -1; i--) {
            if(Objects.equals(list[i], value)){
                return i;
            }
        }
        return -1;
    }

    /** Returns a first element in the list (its not removed).
     * 
     * @return first element in the list. (No checks!)
     */
    @SuppressWarnings("unchecked")
    public final T first() {
        // Reads slot 0 without checking size, so an empty list may return a stale or null element.
        return (T) list[0];
    }

    /** Returns a last element in the list (its not removed).
     * 
     * @return last element in the list. (No checks!)
     */
    @SuppressWarnings("unchecked")
    public final T last() {
        return ((T) list[size - 1]);
    }

    public final Object[] list(){
        return list;
    }

    @SuppressWarnings("unchecked")
    public final T get(int id) {
        return (T) this.list[id];
    }

    /** Warning -1 and other index problems will give null as return value
     * 
     * @param id
     * @return */
    @SuppressWarnings("unchecked")
    public final T safeGet(int id) {
        // Bounds are checked against capacity, not size, so slots past size can return leftover
        // values.
        return (id < 0 || id >= this.list.length) ? null : (T) this.list[id];
    }

    /** Sets the value for a index. This function is optimalized (doesn't use checks in list, use it carefully)
     * 
     * @param id
     * @param what */
    public final void set(int id, T what) {
        this.list[id] = what;
    }

    public final boolean safeSet(int id, T what) {
        // Writing past size does not change size, so the value stays invisible to iteration.
        if (id < 0 || id >= this.list.length) {
            return false;
        } else {
            this.list[id] = what;
            return true;
        }
    }

    /** Swaps two values
     *
     * @param id
     * @param id2 */
    public final void swap(int id, int id2) {
        Object temp = this.list[id];
        this.list[id] = this.list[id2];
        this.list[id2] = temp;
    }

    /** Swaps two values, checks for array range.
     *
     * @param id
     * @param id2 */
    public final void safeSwap(int id, int id2) {
        if (id == id2){
            return;
        }
        if (id < 0 || id >= size || id2 < 0 || id2 >= size){
            return;
        }
        Object temp = this.list[id];
        this.list[id] = this.list[id2];
        this.list[id2] = temp;
    }

    /** Takes given value to the end of list.
     * 
     * @param value
     * @return */
    public final boolean takeToFront(T value) {
        // Despite the name, swaps the value's slot with the last slot; a missing value gives index
        // -1 and throws.
        return takeToFront (indexOf(value));
    }

    /** Swaps given index with array end.
     * 
     * @param index
     * @return  */
    public final boolean takeToFront(int index) {
        swap(index, lastIndex());
        return true;
    }

    /** Takes given value to the end of list.
     * 
     * @param value
     * @return */
    public final boolean safeTakeToFront(T value) {
        return safeTakeToFront(indexOf(value));
    }

    /** Takes given index to the end of list.
     *
     * @param index
     * @return */
    public final boolean safeTakeToFront(int index) {
        // The last element is refused too, since it is already at the end.
        if (index < 0 || index >= size - 1){
            return false;
        }
        
        // Ordered removal then re-append keeps the other elements' relative order, unlike
        // takeToFront.
        T temp = safeRemove(index);
        if (temp == null){
            return false;
        }
        add(temp);
        return true;
    }

    public final T remove(T value) {
        return remove(indexOf(value));
    }

    /** Removes an element with given index from list. The last element is moved into its place.
     * @param index index of the element to remove
     * @return Object instance of given class. */
    @SuppressWarnings("unchecked")
    public final T remove(int index) {
        // Out-of-range indexes, including -1 from a failed indexOf, return null without changing
        // the list.
        if (index < 0 || index >= size) {
            return null;
        } else {
            T result = (T) list[index];
            // Size drops first, so list[size] is the old last element; it fills the gap and its
            // slot is then nulled. Order is not kept.
            if (index < --size) {
                list[index] = list[size];
            }
            list[size] = null;
            return result;
        }
    }

    /** Removes an element with given index from list.
     * 
     * @param value
     * @return */
    public final T safeRemove(T value) {
        return safeRemove(indexOf(value));
    }

    /** Removes an element with given index from list, keeping the order of the remaining elements.
     *
     * @param index index of the element to remove
     * @return Object instance of given class. */
    @SuppressWarnings("unchecked")
    public final T safeRemove(int index) {
        if (size == 0) {
            return null;
        }
        if (index < 0 || index >= size) {
            return null;
        } else {
            T result = (T) list[index];
            if (index == size - 1) {
                list[index] = null;
                size--;
            } else {
                // Snapshot avoids overlapping reads while shifting left; the old last slot keeps a
                // reference after size drops.
                Object[] tempList = new Object[size];
                System.arraycopy(list, 0, tempList, 0, size);
                System.arraycopy(tempList, index + 1, list, index, size - index - 1);
                size--;
            }
            return result;
        }
    }

    public final T pop() {
        // On an empty list last() reads index -1 and throws before remove runs.
        T temp = last();
        remove(size - 1);
        return temp;
    }

    /** Returns list as common java Object [] array. This function uses standard <i>java.util.Arrays</i> class and its <i>copyOf</i> method. New Object [] array is created.
     *
     * @return Object [] - copy of the used part of the list. */
    public Object[] toArray(){
        return Arrays.copyOf(list, size);

    }

    /** Returns list as java.util.Object [] array you provide. However this function is not as effective as computing Object [] only!.
     *
     * @param temp T [] array of given class
     * @return T [] - list cast to Object array.<br><u><b>Make sure its not null.</b></u> */
    @SuppressWarnings("unchecked")
    public T [] getList(T [] temp) {
        // temp must hold at least size elements or arraycopy throws.
        System.arraycopy(list, 0, temp, 0, size);
        return temp;
    }

    /**
     * Use ONLY for Integer elements in list. This function doesn't check for array class.
     * @return the array that contains integers that are in the base list
     */
    public final int[] toIntArray() {
        int[] tempList = new int[size];
        for (int i = 0; i < size; i++){
            // Unboxing a null element throws NullPointerException; a non-Integer element throws
            // ClassCastException.
            tempList[i] = (Integer)list[i];
        }
        return tempList;
    }

    public Array<T> clone(){
        Array<T> result = new Array<>(list.length);
        // The copy's array is trimmed to size and the copy keeps the same size.
        result.list = toArray();
        result.size = size;
        return result;
    }

    /** Iterates over all elements in a list and runs the callback for each of them.
     * <pre>
     * list.iterate (new Callback<Expression> () {
     *  public void run (Expression item) {test ++;}
     * });
     * </pre>
     * @param run */
    public final void iterate(Callback<T> run) {
        for (int i = 0; i < size; i++) {
            run.run((T) list[i]);
        }
    }

    /** Returns a reusable iterator stored under given id, reset to the start.
     *
     * @param id
     * @return
     */
    public final ArrayIterator<T> iterator(int id) {
        if(iterators != null){
            // Creates iterators up to id on demand; a slot is reused and rewound on every later
            // call.
            for(int i = iterators.size; i <= id; i++){
                iterators.add(new ArrayIterator<>(this));
            }
            ArrayIterator<T> iterator = iterators.get(id);
            iterator.reset();
            return iterator;
        } else {
            // The first call always stores one iterator at slot 0 whatever id was asked for.
            iterators = new Array<>(1);
            ArrayIterator<T> iterator = new ArrayIterator<>(this);
            iterators.add(iterator);
            return iterator;
        }
    }

    /** Used to perform an action on each member of a list.
     * 
     * @return a new iterator over the list */
    @Override
    public ArrayIterator<T> iterator() {
        return new ArrayIterator<>(this);
    }

    /** This is safe iterator - it checks if list isn't empty during remove().
     * 
     * @return a new safe iterator over the list */
    public SafeArrayIterator<T> safeIterator(){
        return new SafeArrayIterator<>(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void forEach(Consumer<? super T> action) {
        if (action == null) {
            throw new NullPointerException();
        }
        for (int i = 0; i < size; i++) {
            action.accept((T) list[i]);
        }
    }

    /** This function choose only elements from list that pass a condition from Condition interface.
     * 
     * @param function
     * @return new Array list with elements that passed a given condition */
    public final Array<T> filter(Condition<T> function){
        Array<T> result = new Array<>(size);
        for (int i = 0; i < size; i++){
            T t = get(i);
            if (function.isTrue(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public final <K> Array<K> map(ReturnCallback<T, K> function){
        Array<K> result = new Array<>(size);
        for (int i = 0; i < size; i++){
            result.add(function.get(get(i)));
        }
        return result;
    }

    /** Not supported; always returns null. */
    @Override
    public Spliterator<T> spliterator() {
        // Callers of stream-style APIs must not rely on this; default Iterable spliterator is
        // replaced by null.
        return null;
    }

    /** returns String representation of a list.
     *
     * @return */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Array[ ");
        for (int i = 0; i < size; i++){
            sb.append(list[i]).append(' ');
        }
        return sb.append("]").toString();
    }
}
