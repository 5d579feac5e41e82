/*
 * Lets an object record and report the pool slot it occupies.
 */
package io.syremex.collections;

public interface Indexable {

    int index();

    void index(int id);
}
