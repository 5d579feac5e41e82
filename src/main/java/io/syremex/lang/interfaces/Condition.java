/*
 * Predicate that answers true or false for a value of type T.
 */
package io.syremex.lang.interfaces;

public interface Condition<T> {

    boolean isTrue(T data);

}
