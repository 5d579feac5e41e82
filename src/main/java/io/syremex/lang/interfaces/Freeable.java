/*
 * Contract for objects that release their resources when free is called.
 */
package io.syremex.lang.interfaces;

public interface Freeable {

    void free();

}
