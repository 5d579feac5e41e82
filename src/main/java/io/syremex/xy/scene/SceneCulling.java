/*
 * Applies node activation and deactivation for a scene. A change either updates the scene's active
 * list, body and children at once or, when deferred, queues the node. update drains the
 * deactivation queue before the activation queue. Body creation and destruction follow activation
 * except for bodies marked keepAlive.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Array;

public class SceneCulling {
    /**
     * Nodes queued while the scene is locked; duplicates are possible and are resolved by the
     * isActive checks when the queues are applied.
     */
    Array<SceneNode> deactivatedQueue, activatedQueue;

    private final Scene scene;

    SceneCulling(Scene scene) {
        this.activatedQueue = new Array<>(16);
        this.deactivatedQueue = new Array<>(16);

        this.scene = scene;
    }

    /**
     * Deactivations go first, so a node queued both ways in one frame ends up active again.
     */
    void update() {
        if (deactivatedQueue.size > 0) {
            for (int i = 0, s = deactivatedQueue.size; i < s; i++) {
                deactivateNode(deactivatedQueue.get(i), false);
            }

            deactivatedQueue.clear();
        }

        if (activatedQueue.size > 0) {
            for (int i = 0, s = activatedQueue.size; i < s; i++) {
                activateNode(activatedQueue.get(i), false);
            }

            activatedQueue.clear();
        }
    }

    void activateNode(SceneNode node, boolean defer) {
        // Add node to list
        if (node.parent == null || (node.isActive && !defer)) {
            return;
        }

        if (!defer) {
            scene.activeList.add(node);
            node.isActive = true;

            // keepAlive bodies are never destroyed on deactivation, so only the others are
            // rebuilt, with pixel ratio -1.
            if (node.body != null && !node.body.keepAlive) {
                scene.createNodeBody(node, -1);

                // Notify the component that its body was created
                if (node.component != null) {
                    node.component.onBodyCreated();
                }
            }

            if (node.children != null) {
                for (int i = 0, s = node.children.size; i < s; i++) {
                    SceneNode child = node.children.get(i);

                    // Disabled children are skipped, leaving their whole subtree inactive.
                    if (!child.isDisabled) {
                        activateNode(child, false);
                    }
                }
            }
        } else {
            activatedQueue.add(node);
        }
    }

    void deactivateNode(SceneNode node, boolean defer) {
        // Remove node from list

        if (!node.isActive) {
            return;
        }

        if (!defer) {
            // A node marked active but missing from the list stops here, keeping isActive true and
            // its children untouched.
            if (scene.activeList.safeRemove(node) == null) {
                return;
            }

            node.isActive = false;

            if (node.body != null && !node.body.keepAlive) {
                scene.world.destroyNodeBody(node);
            }

            // Children are deactivated whether or not they are disabled.
            if (node.children != null) {
                for (int i = 0, s = node.children.size; i < s; i++) {
                    deactivateNode(node.children.get(i), false);
                }
            }
        } else {
            deactivatedQueue.add(node);
        }
    }
}
