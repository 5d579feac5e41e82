/*
 * Runs the inherited action sequence with a stored value. Once the scene is ready, it finds the
 * BMapValue node by hash and registers a listener that performs the action with each new value. It
 * also performs the action once right away with the current value.
 */
package co.teldanex.darcade.components.gamedata;

import co.teldanex.darcade.components.actions.ActionSequence2;

import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class BMapOnValueChange extends ActionSequence2 implements OnSceneReadyListener, ActionableComponent {
    public int bMapValue;
    public BMapOnValueChange() {
        forcePropagation = true;
    }
    @Override
    @SuppressWarnings("unchecked")
    public void onSceneReady() {
        findByHash(root(), bMapValue, context -> {
            getComponent(context, BMapValue.class, value -> {
                value.addListener((data, oldValue, newValue) -> performAction(newValue));
                performAction(value.getData());
            });
        });
    }
}
