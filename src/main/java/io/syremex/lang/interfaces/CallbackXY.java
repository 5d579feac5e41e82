/*
 * Callback that receives two values of independent types A and B.
 */
package io.syremex.lang.interfaces;

public interface CallbackXY<A, B> {

    void run(A a, B b);

}
