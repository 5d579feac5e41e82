/*
 * Manages a rag doll made of bodied child nodes: a center-of-mass node plus extremities whose
 * local positions are recorded at init. The doll starts hidden. show places and activates every
 * part around a given point, optionally mirrored and pushed by an impulse, and hide deactivates
 * them again.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.components.animation.ParticlesEmitter;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

public class RagDoll extends ComponentAdapter {
    public String centerOfMass;
    private SceneNode centerNode;
    private Array<SceneNode> extremities;
    private Array<Vector> localPositions;
    private Vector centerOffset;
    private ParticlesEmitter emitter;
    public String particlesEmitter;

    @Override
    public void onInit() {
        centerNode = scene().root().findByHashString(centerOfMass);
        // The center is looked up from the scene root; without it or without children, the node is
        // removed.
        if (!hasChildren() || centerNode == null) {
            node().removeFromScene();
            return;
        }

        centerOffset = new Vector(centerNode.localTransform().p);

        extremities = new Array<>(node().children().size()-1);
        localPositions = new Array<>(extremities.capacity());

        for (SceneNode child : node().children()) {
            // Bodiless children are skipped. The center is kept alive but is not stored as an
            // extremity.
            if (!child.hasBody()) continue;

            child.body().setKeepAlive(true);

            if (child.equals(centerNode)) {
                continue;
            }

            localPositions.add(new Vector(child.localTransform().p));
            extremities.add(child);
        }

        // The emitter is searched only under this node, not the whole scene.
        SceneNode emitterNode = node().findByHashString(particlesEmitter);
        if (emitterNode != null && emitterNode.component() instanceof ParticlesEmitter) {
            emitter = (ParticlesEmitter) emitterNode.component();
        }

        hide();
    }

    public void hide() {
        // Any exception while deactivating the parts is logged through Logger.trace instead of
        // propagating.
        try {
            centerNode.body().setActive(false);
            centerNode.disable();

            for (SceneNode extremity : extremities) {
                extremity.body().setActive(false);
                extremity.disable();
            }

            if (emitter != null) emitter.stop();
        } catch (Exception e) {
            Logger.trace(e);
        }
    }

    public void show(Vector offset, Vector rotation, boolean inverted) {
        float deltaX = centerNode.globalTransform().p.x - offset.x;
        float deltaY = centerNode.globalTransform().p.y - offset.y;

        if (emitter != null) {
            emitter.emit(offset);
        }

        centerNode.enable();
        centerNode.body().setActive(true);
        centerNode.body().setTransform(offset.x, offset.y, 0);
        centerNode.body().setLinearVelocity(0, 0);
        centerNode.last();
        centerNode.sprite().setInverted(inverted);

        int dir = inverted ? -1 : 1;

        for (int i = 0, n = extremities.size(); i < n; i++) {
            SceneNode extremity = extremities.get(i);
            Vector localPosition = localPositions.get(i);

            extremity.enable();
            extremity.body().setActive(true);
            // Each extremity lands at offset plus its init-time distance from the center, with x
            // mirrored when inverted. For example, local (2, 1), centerOffset (0, 1), offset (10,
            // 5) and inverted give (8, 5).
            extremity.body().setTransform(offset.x + ((localPosition.x - centerOffset.x) * dir), offset.y + (localPosition.y - centerOffset.y), 0);
            extremity.body().setLinearVelocity(0, 0);
            extremity.last();
            extremity.sprite().setInverted(inverted);
        }

        if (rotation != null) {
            // Each impulse component is clamped to [-1, 1], and the impulse is applied only to the
            // center body.
            Vector.CACHED_1.to(-1f, -1f);
            Vector.CACHED_2.to(1f, 1f);
            rotation.clamp(Vector.CACHED_1, Vector.CACHED_2);
            centerNode.body().applyLinearImpulse(rotation, true);
        }
    }
}
