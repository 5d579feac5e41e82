/*
 * Scene component for a collectable item. On init it resolves two hash-string references to
 * actionable components, and it runs them when the item is collected or saved.
 */
package co.teldanex.darcade.framework;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.components.ActionableComponent;
import io.syremex.xy.utils.UUID;

public class Item extends ComponentAdapterExtended {


    public String id;
    public String onCollectedActionable;
    public String onSavedActionable;

    public boolean autoSave = false;

    private ActionableComponent onCollected;
    private ActionableComponent onSaved;

    private int hashCode;

    @Override
    public void onInit() {
        findByHashString(scene().root(), onCollectedActionable, node -> {
            if (node.component() instanceof ActionableComponent) {
                onCollected = (ActionableComponent) node.component();
            }
        });
        findByHashString(scene().root(), onSavedActionable, node -> {
            if (node.component() instanceof ActionableComponent) {
                onSaved = (ActionableComponent) node.component();
            }
        });

        // An identity value taken from a newly created UUID, kept apart from Object.hashCode and
        // set only once init has run.
        hashCode = new UUID().hashCode();
    }

    public int getHashCode() {
        return hashCode;
    }

    /**
     * Does nothing when the reference was not found or did not hold an ActionableComponent.
     */
    public void onCollected() {
        if (onCollected != null) {
            onCollected.performAction();
        }
    }

    public void onSaved() {
        if (onSaved != null) {
            onSaved.performAction();
        }
    }
}
