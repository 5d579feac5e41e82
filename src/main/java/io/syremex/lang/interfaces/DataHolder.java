/*
 * Stores an arbitrary object; getData returns it typed as the caller chooses.
 */
package io.syremex.lang.interfaces;

public interface DataHolder {

    void setData(Object data);

    <T> T getData();

}
