/*
 * Tracks the items a player collects, keeping items that save themselves apart from items that
 * wait for a commit. addItem files each item into one of two lists, and commit moves the pending
 * ones into the saved list. A scene reset discards only pending items, so anything collected since
 * the last commit is lost on reset.
 */
package co.teldanex.darcade.framework;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.util.Strings;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;

public abstract class Player extends ComponentAdapterExtended implements ItemsHolder, OnSceneResetListener {

    private Array<Item> unsavedItems;
    private Array<Item> savedItems;

    /**
     * Moves pending items in collection order, calling onSaved on each, then empties the pending
     * list. Does nothing when none are pending.
     */
    public void commit() {
        if (unsavedItems == null || !unsavedItems.hasOne())
            return;
        if (savedItems == null)
            savedItems = new Array<>(unsavedItems.size());
        for (final Item item : unsavedItems) {
            savedItems.add(item);
            item.onSaved();
        }
        unsavedItems.clear();
    }

    /**
     * Duplicates, judged by getHashCode, are checked only against the list the item goes into, and
     * they are dropped with no callbacks. A saved item gets onCollected and then onSaved, while a
     * pending item gets only onCollected. onItemCollected runs last in both cases.
     */
    @Override
    public void addItem(Item item) {
        if (item.autoSave) {
            if (savedItems == null) {
                savedItems = new Array<>(1);
            } else {
                int hashCode = item.getHashCode();
                for (final Item i : savedItems) {
                    if (i.getHashCode() == hashCode)
                        return;
                }
            }
            savedItems.add(item);
            item.onCollected();
            item.onSaved();
        } else {
            if (unsavedItems == null) {
                unsavedItems = new Array<>(1);
            } else {
                int hashCode = item.getHashCode();
                for (final Item i : unsavedItems) {
                    if (i.getHashCode() == hashCode)
                        return;
                }
            }
            unsavedItems.add(item);
            item.onCollected();
        }
        onItemCollected(item);
    }

    @Override
    public Item findById(String itemId) {
        if (Strings.isEmpty(itemId))
            return null;
        if (savedItems != null) {
            for (final Item item : savedItems) {
                if (itemId.equals(item.id))
                    return item;
            }
        }
        if (unsavedItems != null) {
            for (final Item item : unsavedItems) {
                if (itemId.equals(item.id))
                    return item;
            }
        }
        return null;
    }

    @Override
    public void onCollisionEnter(SceneNode nodeA, int hashCodeA, int hashCodeB,
                                 Contact contact, Fixture fixtureA, Fixture fixtureB) {
        if (nodeA != null && nodeA.component() instanceof Item)
            addItem((Item) nodeA.component());
    }

    public void onItemCollected(Item item) {
    }

    @Override
    public void onSceneReset() {
        if (unsavedItems != null)
            unsavedItems.clear();
    }

    public void setLinearVelocity(float x, float y) {
    }

    @Override
    public void onDestroyed() {
        unsavedItems = null;
        savedItems = null;
    }
}
