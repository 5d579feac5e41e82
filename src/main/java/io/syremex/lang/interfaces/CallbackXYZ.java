/*
 * Callback that receives three values of types A, B and C.
 */
package io.syremex.lang.interfaces;

public interface CallbackXYZ<A, B, C> {

    void run(A a, B b, C c);

}
