/*
 * Sorts an Array in place by ascending sortingValue using Shell sort. The gap starts at half the
 * size and halves down to 1, and each gap pass runs an insertion sort along every chain of
 * elements spaced that gap apart.
 */
package io.syremex.math.algorithms.sorting;

import io.syremex.collections.Array;

public final class Shell {
    public static <T extends Sortable> T sort(Array<T> array) {
        int h = array.size;
        // With 10 elements the gaps are 5, 2 and 1. With 0 or 1 element no pass runs and nothing
        // is compared.
        while (h > 1) {
            h /= 2;

            for (int i = 0; i < h; ++i) {
                for (int j = i + h; j < array.size; j += h) {
                    int k = j;
                    while ((k -= h) >= 0) {
                        // Each element is cast to Sortable when compared, so a non-Sortable
                        // element throws ClassCastException here.
                        if (
                                ((Sortable) array.list[k + h]).sortingValue() <
                                        ((Sortable) array.list[k]).sortingValue()
                        ) {
                            T temp = (T) array.list[k + h];
                            array.list[k + h] = array.list[k];
                            array.list[k] = temp;
                        } else {
                            // The part of the chain before k + h is already sorted, so the first
                            // pair found in order ends the walk.
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }
}
