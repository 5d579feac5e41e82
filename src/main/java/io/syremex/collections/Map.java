package io.syremex.collections;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Key/value map iterated in insertion order, so entries written to a file follow the order in
 * which the program put them. Keys and values may be null; {@link #has(Object)} tells a stored
 * null from a missing key.
 */
public class Map<K, V> {

    /**
     * Insertion order: putting an existing key again replaces its value but keeps its first
     * position.
     */
    private final LinkedHashMap<K, V> map;

    /** Number of entries; public and read directly by callers, kept in step by every change. */
    public int size;

    public Map() {
        map = new LinkedHashMap<>();
    }

    public Map(int initialCapacity) {
        map = new LinkedHashMap<>(initialCapacity);
    }

    /** Copies the entries; later changes to either map are not seen by the other. */
    public Map(Map<? extends K, ? extends V> copy) {
        map = new LinkedHashMap<>(copy.map);
        size = map.size();
    }

    /** Stores the value, replacing any value of that key; returns the replaced value. */
    public V put(K key, V value) {
        V old = map.put(key, value);
        // Read back from the backing map after every change, because callers read size directly;
        // assigning size yourself does not change the contents.
        size = map.size();
        return old;
    }

    /** Returns the value of the key, or null if absent. */
    public V get(K key) {
        return map.get(key);
    }

    /** Returns the value of the key, or defaultValue if the key is absent. */
    public V get(K key, V defaultValue) {
        // A key stored with null returns null here, not defaultValue.
        return map.getOrDefault(key, defaultValue);
    }

    /** True if the key is stored, even with a null value. */
    public boolean has(K key) {
        return map.containsKey(key);
    }

    /** Same as {@link #has(Object)}. */
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V remove(K key) {
        V old = map.remove(key);
        size = map.size();
        return old;
    }

    public void clear() {
        map.clear();
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Calls the iteration for each entry in order until it returns false. */
    public void forEach(Iteration<K, V> iteration) {
        for (java.util.Map.Entry<K, V> e : map.entrySet()) {
            // Changing the map from inside the iteration throws ConcurrentModificationException on
            // the next step.
            if (!iteration.next(e.getKey(), e.getValue())) return;
        }
    }

    /** Calls the iteration for each entry in order; it may remove the current entry through entries. */
    public void forEach(EntryIteration<K, V> iteration) {
        // Removing through entries is the only change allowed during this loop; any other put or
        // remove throws on the next step.
        Entries<K, V> entries = entries();
        while (entries.hasNext) {
            Entry<K, V> e = entries.next();
            iteration.next(e.key, e.value, entries);
        }
    }

    /** Calls the iteration for each value in order until it returns false. */
    public void forEachValue(ValueIteration<V> iteration) {
        for (V v : map.values()) {
            if (!iteration.next(v)) return;
        }
    }

    /** A new cursor over the entries in insertion order. */
    public Entries<K, V> entries() {
        return new Entries<>(this);
    }

    /** Formats as {key=value, ...}. */
    @Override
    public String toString() {
        return map.toString();
    }

    /** Visits one entry; returning false stops the iteration. */
    public interface Iteration<K, V> {
        boolean next(K key, V value);
    }

    /** Visits one entry with the cursor, whose remove() drops the current entry. */
    public interface EntryIteration<K, V> {
        void next(K key, V value, Entries<K, V> entries);
    }

    /** Visits one value; returning false stops the iteration. */
    public interface ValueIteration<V> {
        boolean next(V value);
    }

    /** One key/value pair as returned by {@link Entries#next()}. */
    public static class Entry<K, V> {
        public K key;
        public V value;
    }

    /** A cursor over the entries: check hasNext, take next(), optionally remove() that entry. */
    public static class Entries<K, V> {

        /** True while next() has another entry to give. */
        public boolean hasNext;

        private final Map<K, V> owner;
        private final Iterator<java.util.Map.Entry<K, V>> iterator;

        Entries(Map<K, V> owner) {
            this.owner = owner;
            this.iterator = owner.map.entrySet().iterator();
            hasNext = iterator.hasNext();
        }

        public Entry<K, V> next() {
            java.util.Map.Entry<K, V> e = iterator.next();
            hasNext = iterator.hasNext();
            // A new Entry each call; changing its value does not write back to the map.
            Entry<K, V> entry = new Entry<>();
            entry.key = e.getKey();
            entry.value = e.getValue();
            return entry;
        }

        /** Removes the entry last returned by next(). */
        public void remove() {
            // Allowed once per next(); calling it before next() or twice in a row throws
            // IllegalStateException. Then size is brought back in step.
            iterator.remove();
            owner.size = owner.map.size();
        }
    }
}
