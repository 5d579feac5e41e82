/*
 * Null-tolerant helpers for the collections Array type: an emptiness test based on its size, and a
 * string form of its backing list.
 */
package io.syremex.util;

import io.syremex.collections.Array;

import java.util.Arrays;

public final class ArrayUtils {

    public static boolean isNullOrEmpty(final Array array) {
        return array == null || array.size == 0;
    }

    public static String toString(final Array array) {
        if (array == null) return null;
        return Arrays.toString(array.list);
    }

}
