/*
 * Produces a value of type T from no input when get is called.
 */
package io.syremex.lang.interfaces;

public interface Return<T> {

    T get();

}
