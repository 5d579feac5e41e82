/*
 * Component that, once the scene is ready, looks up a named callable registered on another node's
 * ComponentAdapterExtended and runs it with its fixed args string each time its action is
 * performed.
 */
package co.teldanex.syremex;

import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class RunCallable extends ComponentAdapterExtended implements ActionableComponent, OnSceneReadyListener {

    public String name;
    public String node;
    public String args;

    private Callback<String> callback;

    @Override
    public void onSceneReady() {
        // The search starts at the root, and the callbacks run synchronously, so callback is
        // already set when the null check below runs.
        findByHashString(scene().root(), node, node -> {
            getComponent(node, ComponentAdapterExtended.class, component -> {
                callback = component.getCallable(name);
            });
        });
        // A missing node, a component of the wrong type or an unregistered name all leave callback
        // null and remove this node.
        if (callback == null) {
            Logger.log("No callable '" + name + "' on node '" + node + "'.");
            node().removeFromScene();
        }
    }

    @Override
    public boolean performAction(Object input) {
        // Reports the action as handled even with no callback.
        if (callback == null) {
            return true;
        }
        callback.run(args);
        return true;
    }

    @Override
    public void stopAction() {

    }

}
