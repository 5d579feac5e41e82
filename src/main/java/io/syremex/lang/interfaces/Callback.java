/*
 * Single-method callback that receives one value of type T.
 */
package io.syremex.lang.interfaces;

public interface Callback<T> {

    void run(T data);

}
