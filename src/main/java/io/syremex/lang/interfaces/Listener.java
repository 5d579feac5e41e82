/*
 * Empty marker interface that declares no methods.
 */
package io.syremex.lang.interfaces;

public interface Listener {

}
