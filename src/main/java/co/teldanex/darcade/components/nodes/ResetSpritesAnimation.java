/*
 * Action component that rewrites the sprite playback settings of a target node found by hash
 * string: the override flag, animate, loop, random and the current frame region. With setOnReset
 * it also does this after every scene reset. If the target is missing or has no sprite, init
 * removes this component's own node.
 */
package co.teldanex.darcade.components.nodes;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class ResetSpritesAnimation extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String nodeId;
    private SceneNode node;

    public boolean overrideDefaults = false;

    public boolean animate = false;
    public boolean loop = false;
    public boolean random = false;

    public int frameIndex = 0;
    public boolean setOnReset = false;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onInit() {
        node = scene().root().findByHashString(nodeId);

        // Target node not found
        if (node == null) {
            node().removeFromScene(); return;
        }

        if (!node.hasSprite()) {
            node().removeFromScene();
        }
    }

    @Override
    public void onSceneReset() {
        // Off by default, so a scene reset leaves the sprite's playback as it is.
        if (!setOnReset) {
            return;
        }

        // Reset reuses the action, so a reset and an explicit action apply the same settings.
        performAction();
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        SceneNodeSprite sprite = node.sprite();

        sprite.setOverrideDefaults(overrideDefaults);

        sprite.setAnimate(animate);
        sprite.setLoop(loop);
        sprite.setRandom(random);

        sprite.setRegion(frameIndex);

        return true;
    }


    @Override
    public void stopAction() {
    }
}
