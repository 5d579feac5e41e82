/*
 * Component that wires a sprite's start, frame-change and finish events to the actions of other
 * nodes. When the scene is ready it resolves the sprite node and up to three action nodes by hash
 * string, wraps each actionable component it finds as a callback and installs those on the sprite.
 * On destruction it clears the callbacks it installed. Without a sprite it logs and removes its
 * own node.
 */
package co.teldanex.darcade.components.nodes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Responsible for setting sprite animation callbacks event based. Helpful when ability to create convenient callbacks
 * is needed.
 */
public class SetSpritesListeners extends ComponentAdapterExtended implements OnSceneReadyListener {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String node;
    /**
     * Hash strings of nodes whose component is triggered on each sprite event; an unresolved or
     * non-actionable one leaves that event untouched.
     */
    public String onStart;
    public String onChange;
    public String onFinish;

    // ---------------------------------------------------------------------------------------------------
    // [Private]

    private SceneNodeSprite sprite;

    private Runnable onSpriteStart;
    /**
     * The frame index passed on change is ignored, and the action runs with no argument.
     */
    private Callback<Integer> onSpriteChange;
    private Runnable onSpriteFinish;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onSceneReady() {
        // Find required nodes
        this.findByHashString(scene().root(), node, node -> {
            // Node doesn't contain sprite component?
            if (!node.hasSprite()) {
                return;
            }

            // Reference sprite
            sprite = node.sprite();
        });

        this.findByHashString(scene().root(), onStart, node -> {
            if (node.component() instanceof ActionableComponent) {
                // The method reference binds the component found now, at setup.
                onSpriteStart = ((ActionableComponent)node.component())::performAction;
            }
        });

        this.findByHashString(scene().root(), onChange, node -> {
            if (node.component() instanceof ActionableComponent) {
                // Unlike start and finish, this reads node.component() on every frame change
                // rather than once.
                onSpriteChange = frame -> {
                    ((ActionableComponent)node.component()).performAction();
                };
            }
        });

        this.findByHashString(scene().root(), onFinish, node -> {
            if (node.component() instanceof ActionableComponent) {
                onSpriteFinish = ((ActionableComponent)node.component())::performAction;
            }
        });

        // Node has no sprite?
        if (sprite == null) {
            // The lambda parameter node shadows the String field, hence this.node for the hash
            // string; the callback lookups above have already run, but nothing is installed.
            Logger.log(getClassName() + ": Node '" + this.node + "' has no sprite.");
            node().removeFromScene();
            return;
        }

        // Set callbacks!
        if (onSpriteStart != null) {
            // Only resolved callbacks are set, so others on the sprite stay as they were.
            sprite.setOnSpriteStartCallback(onSpriteStart);
        }

        if (onSpriteChange != null) {
            sprite.setOnSpriteChangeCallback(onSpriteChange);
        }

        if (onSpriteFinish != null) {
            sprite.setOnSpriteEndCallback(onSpriteFinish);
        }
    }

    @Override
    public void onDestroyed() {
        if (sprite != null) {
            if (onSpriteStart != null) {
                sprite.setOnSpriteStartCallback(null);
            }

            if (onSpriteChange != null) {
                sprite.setOnSpriteChangeCallback(null);
            }

            if (onSpriteFinish != null) {
                sprite.setOnSpriteEndCallback(null);
            }
        }
    }

}
