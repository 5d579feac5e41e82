/*
 * Animates a scene node by subtracting fixed per-unit rates. set computes the rates from a total
 * change and a duration, update applies rate * dt while the timeout lasts, and running reports
 * whether time remains.
 */
package co.teldanex.darcade.components.editor;

import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNode;

final class ControlButtonTransform {

    float timeout;
    SceneNode node;
    Transform transform;

    ControlButtonTransform(final SceneNode node) {
        this.node = node;
        this.transform = new Transform();
    }

    final boolean running() {
        return timeout > 0f;
    }

    final void update(final float dt) {
        if ((timeout -= dt) < 0f) {
            return;
        }
        node.localTransform().p.sub(transform.p, dt);
        node.scale().sub(transform.s, dt);
        node.localTransform().a -= transform.a * dt;
    }

    /**
     * The rates bring position to the local origin, rotation to zero and scale down by size; e.g.
     * position (30, 0) over 6 moves 5 per unit.
     */
    final void set(final float size, final float timeOut) {
        transform.p.to(node.localTransform().p);
        transform.p.div(timeOut, timeOut);

        transform.a = node.rotation() / timeOut;

        transform.s.to(size / timeOut);
        this.timeout = timeOut;
    }

    /**
     * offset is the amount subtracted over timeOut, so the node ends that far from where it was.
     */
    final void set(final Vector offset, final float timeOut) {
        transform.p.to(offset);
        transform.p.div(timeOut, timeOut);

        transform.a = 0f;

        transform.s.to(0f);
        this.timeout = timeOut;
    }
}
