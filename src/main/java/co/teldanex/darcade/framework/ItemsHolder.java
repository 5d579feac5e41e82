/*
 * Contract for components that store items and look them up by id.
 */
package co.teldanex.darcade.framework;

public interface ItemsHolder {

    void addItem(Item item);
    Item findById(String id);

}
