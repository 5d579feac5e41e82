/*
 * Exposes Shell sort for a generic element type. The raw cast moves the Sortable requirement from
 * compile time to the per-element casts at run time.
 */
package io.syremex.math.algorithms.sorting;

import io.syremex.collections.Array;

public final class Sort<T> {
    public final void shell(Array<T> array) {
        Shell.sort((Array) array);
    }
}
