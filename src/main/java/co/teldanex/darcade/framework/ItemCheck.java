/*
 * Answers whether the ItemsHolder found under holderNode has an item with itemId, and gives false
 * when no holder was resolved at init.
 */
package co.teldanex.darcade.framework;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Return;

public class ItemCheck extends ComponentAdapterExtended implements Return<Boolean> {

    public String holderNode;
    public String itemId;

    private ItemsHolder holder;

    @Override
    public void onInit() {
        findByHashString(scene().root(), holderNode, node -> {
            if (node.component() instanceof ItemsHolder) {
                holder = (ItemsHolder) node.component();
            }
        });
    }

    @Override
    public Boolean get() {
        if (holder != null) {
            return holder.findById(itemId) != null;
        }
        return false;
    }
}
