/*
 * Supplies the int key that Shell sort compares, smallest first.
 */
package io.syremex.math.algorithms.sorting;

public interface Sortable {
    int sortingValue();
}
