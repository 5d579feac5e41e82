/*
 * Maps an input of type T to a result of type K.
 */
package io.syremex.lang.interfaces;

public interface ReturnCallback<T, K> {

    K get(T data);

}
