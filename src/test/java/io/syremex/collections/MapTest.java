/*
 * Tests the insertion-ordered Map from io.syremex.collections. Each case builds a small map,
 * changes it through put, remove or one of the forEach forms, then checks key order, the public
 * size field, values and toString. Key order is read through the keys helper, which walks the
 * whole map. The cases also cover telling a stored null from a missing key, stopping a walk early
 * and removing entries during a walk.
 */
package io.syremex.collections;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapTest {

    /**
     * Collects the keys in the order forEach visits them; keys.add always returns true, so the
     * walk never stops early.
     */
    private static List<String> keys(Map<String, Integer> map) {
        List<String> keys = new ArrayList<>();
        // The cast selects the two-argument Map.Iteration overload of forEach, because a bare
        // lambda could also match the three-argument form used further down.
        map.forEach((Map.Iteration<String, Integer>) (k, v) -> keys.add(k));
        return keys;
    }

    @Test
    public void keepsInsertionOrderAndSizeField() {
        Map<String, Integer> map = new Map<>(2);
        map.put("c", 1);
        map.put("a", 2);
        map.put("b", 3);
        // Putting an existing key replaces its value but keeps its place. If "a" had moved to the
        // end, the keys after removing "c" would be b, a instead of a, b.
        map.put("a", 4);
        assertEquals(3, map.size);
        map.remove("c");

        assertEquals(List.of("a", "b"), keys(map));
        assertEquals(2, map.size);
        assertEquals(Integer.valueOf(4), map.get("a"));
        assertEquals("{a=4, b=3}", map.toString());
    }

    @Test
    public void storedNullIsToldFromMissingKey() {
        Map<String, Object> map = new Map<>();
        map.put("targetNode", null);

        assertTrue(map.has("targetNode"));
        assertNull(map.get("targetNode", "default"));
        assertFalse(map.containsKey("other"));
        assertEquals("default", map.get("other", "default"));
    }

    @Test
    public void forEachStopsWhenTheIterationReturnsFalse() {
        Map<String, Integer> map = new Map<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        List<String> seen = new ArrayList<>();

        // seen.add returns true, so the lambda's result is !k.equals("b"): "a" gives true and the
        // walk goes on, "b" gives false and the walk stops, so "c" is never seen.
        map.forEach((Map.Iteration<String, Integer>) (k, v) -> seen.add(k) && !k.equals("b"));
        // For the first value, 1 < 1 is false, so forEachValue stops after recording only "v1".
        map.forEachValue(v -> seen.add("v" + v) && v < 1);

        assertEquals(List.of("a", "b", "v1"), seen);
    }

    @Test
    public void entryIterationRemovesTheCurrentEntry() {
        Map<String, Integer> map = new Map<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        Map<String, Integer> copy = new Map<>(map);

        // The three-argument form passes the entry iterator, so the current entry can be removed
        // during the walk. Here the odd values 1 and 3 are removed, which leaves only "b".
        map.forEach((k, v, entries) -> {
            if (v % 2 == 1) entries.remove();
        });

        assertEquals(List.of("b"), keys(map));
        assertEquals(1, map.size);
        // The copy still holds all three keys, so removing entries from map does not change a Map
        // built from it.
        assertEquals(List.of("a", "b", "c"), keys(copy));
    }
}
