/*
 * Component that records and restores the state of one node. On scene ready it picks the target,
 * defaulting to its own node, and with takeOnInit records a snapshot. Each action records again,
 * overwriting the last snapshot, and with applyOnReset every scene reset restores it. The nested
 * NodeSnapshot holds the group, the enabled flag, the sprite alpha, and either the body state or
 * the local transform.
 */
package co.teldanex.darcade.components.nodes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.util.Strings;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class TakeNodeSnapshot extends ComponentAdapterExtended implements ActionableComponent, OnSceneReadyListener, OnSceneResetListener {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String nodeId;
    private SceneNode node;

    public boolean takeOnInit = true;

    public boolean applyOnReset = true;

    /**
     * Null until the first take; getSnapshot exposes it to other components, which must handle
     * null.
     */
    private NodeSnapshot snapshot;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onSceneReady() {
        // Node id not defined?
        if (Strings.isEmpty(nodeId)) {
            node = node();
        } else {
            // Most likely when defined the same as parent id
            if (String.valueOf(node().hashCode()).equals(nodeId)) {
                // A nodeId equal to the own node's hashCode string resolves directly, without a
                // scene search.
                node = node();
            } else {
                // Look up node, fall back to current node when not found
                this.findByHashString(scene().root(), nodeId, node -> {
                    this.node = node;
                }, s -> {
                    // An unknown id falls back to the own node rather than leaving node null.
                    this.node = node();
                });
            }
        }

        if (takeOnInit) {
            takeSnapshot();
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // [Private]

    private void takeSnapshot() {
        // One NodeSnapshot is created and reused, so each take replaces the previous state in
        // place.
        if (snapshot == null) {
            snapshot = new NodeSnapshot();
        }

        snapshot.take(node);
    }

    public final NodeSnapshot getSnapshot() {
        return this.snapshot;
    }

    @Override
    public void onSceneReset() {
        // A reset before any take finds no snapshot and changes nothing.
        if (snapshot != null && applyOnReset) {
            snapshot.apply(node);
        }
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        takeSnapshot(); return true;
    }

    @Override
    public void stopAction() {
    }

    // ---------------------------------------------------------------------------------------------------
    // [Class]

    public static class NodeSnapshot {

        private boolean active;
        private Transform transform;
        private Vector linearVelocity;
        private float angularVelocity;
        private boolean enabled;
        private int groupId;
        /**
         * Starts at 1.0 and is updated only from nodes with a sprite, so a snapshot taken without
         * one restores full alpha.
         */
        private float spriteColorAlpha = 1.0f;

        /**
         * Store node state.
         *
         * @param node
         */
        public final void take(SceneNode node) {
            enabled = node.isEnabled();
            groupId = node.groupId();

            if (transform == null) {
                transform = new Transform();
            }

            if (node.hasSprite()) {
                spriteColorAlpha = node.sprite().color.a;
            }

            // Has body?
            if (node.hasBody()) {
                // For a node with a body, the physics state is the source: position and angle come
                // from the body, scale from the global transform, plus the active flag and both
                // velocities.
                active = node.body().isActive();

                if (linearVelocity == null) {
                    linearVelocity = new Vector();
                }

                linearVelocity.to(node.body().getLinearVelocity());

                // Last state should be updated
                transform.p.x = node.body().getPosition().x;
                transform.p.y = node.body().getPosition().y;
                transform.a = node.body().getAngle();

                // Scale
                transform.s.to(node.globalTransform().s);

                angularVelocity = node.body().getAngularVelocity();
            } else {
                // Without a body only the local transform is recorded; the velocities and the
                // active flag keep their earlier values.
                transform.to(node.localTransform());
            }
        }

        /**
         * Apply last snapshot to node.
         *
         * @param node
         */
        public final void apply(SceneNode node) {
            node.setGroupId(groupId);

            // Set opacity
            if (node.hasSprite()) {
                node.sprite().color.a = spriteColorAlpha;
            }

            // Node was turned off?
            if (!enabled) {
                // A disabled node gets its body state while still enabled and is disabled
                // afterwards; an enabled node is enabled before its body state is set.
                setBody(node);
                node.disable();
            } else {
                // Make sure node is enabled
                node.enable();
                // Set position etc
                setBody(node);
            }
        }

        /**
         * Restores the active flag, the pose and the velocities, then calls node.last() and sets
         * the local scale to the recorded scale; a node without a body takes the whole recorded
         * transform as its local transform.
         */
        private void setBody(SceneNode node) {
            if (node.hasBody()) {
                // Cast
                SceneNodeBody body = node.body();

                // Reset active state
                body.setActive(active);

                // Reset position
                body.setTransform(transform.p.x, transform.p.y, transform.a);
                body.applyTransform();

                // Restore velocities
                body.setLinearVelocity(linearVelocity);
                body.setAngularVelocity(angularVelocity);

                // Last known position
                node.last();

                // Scale X, Y
                node.localTransform().s.to(transform.s);
            } else {
                // Applied to a bodiless node, a body-recorded snapshot uses the body position and
                // the global scale as local values.
                node.localTransform().to(transform);
            }
        }
    }
}
