/*
 * A toggle that shows its on/off state as a sprite region on another node and forwards each toggle
 * to a target actionable: switching on calls its performAction with args, and switching off calls
 * stopAction. Scene resets restore the initial state unless persistent is set.
 */
package co.teldanex.darcade.components.gameplay;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class Switch extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {
    public String spriteNode;
    public String actionable;
    public String args;
    public boolean on = false;
    public boolean runOnce = false;
    public boolean persistent = false;
    private SceneNode switchNode;
    private ActionableComponent actionableComponent;
    private boolean startingState;
    private boolean fired = false;

    @Override
    public void onInit() {
        switchNode = scene().root().findByHashString(spriteNode);

        // The referenced node must exist and have a sprite, because setSprite draws the state on
        // it.
        if (switchNode == null || !switchNode.hasSprite()) {
            node().destroyComponent();
            return;
        }

        SceneNode actionableNode = scene().root().findByHashString(actionable);

        if (actionableNode != null && actionableNode.component() instanceof ActionableComponent) {
            actionableComponent = (ActionableComponent) actionableNode.component();
        } else {
            node().destroyComponent();
        }

        startingState = on;

        setSprite();
    }

    @Override
    public void onSceneReset() {
        if (persistent) return;
        on = startingState;
        fired = false;
        setSprite();
    }

    private void setSprite() {
        if (on) {
            // Region 0 shows on, region 1 shows off.
            switchNode.sprite().setRegion(0);
        } else {
            switchNode.sprite().setRegion(1);
        }
    }

    @Override
    public boolean performAction(Object args) {
        // With runOnce, only the first toggle since init or reset takes effect; later calls still
        // return true.
        if (runOnce && fired) return true;

        on = !on;
        setSprite();

        if (on) {
            // The configured args field is passed on; the incoming argument is ignored.
            actionableComponent.performAction(this.args);
        } else {
            actionableComponent.stopAction();
        }

        fired = true;
        return true;
    }

    /**
     * Stopping has no effect here; only performAction toggles the switch.
     */
    @Override
    public void stopAction() {}
}
