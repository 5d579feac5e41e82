/*
 * Moves a node toward a target node each step, stopping minDistance short of it and optionally
 * turning to face it. onInit resolves both nodes by hash string. The node to move falls back to
 * the owner, while a missing target removes the owner from the scene. Movement happens only while
 * running is true; autoStart sets it, and performAction() and stopAction() switch it.
 */
package co.teldanex.darcade.components.animation;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class FollowTargetNode extends ComponentAdapter implements ActionableComponent {

    public String node;
    public String target;

    public float speed = 0.2f;
    public float minDistance = 0;

    public boolean rotate = false;
    public boolean autoStart = true;

    private boolean running = false;

    private SceneNode animatedNode;
    private Vector targetPosition;
    private Transform transform, global;

    @Override
    public void onInit() {
        animatedNode = scene().root().findByHashString(node);

        SceneNode targetNode = scene().root().findByHashString(target);

        if (animatedNode == null) {
            animatedNode = node();
        }

        if (targetNode == null) {
            node().removeFromScene();
            return;
        }

        targetPosition = targetNode.globalTransform().p;
        global = animatedNode.globalTransform();
        transform = new Transform(global);

        running = autoStart;
    }

    @Override
    public final void step(float delta) {
        if (!running) return;

        // The goal point is the target pulled back by minDistance along the angle between the two
        // positions, and the offset is that goal minus the current position.
        float angle = targetPosition.angle(global.p);
        Vector.CACHED_1.to(targetPosition);
        Vector.CACHED_1.add(minDistance * -MathUtils.cos(angle), minDistance * -MathUtils.sin(angle));
        Vector.CACHED_1.sub(global.p);

        transform.p.to(global.p);
        // Each step covers speed times the offset, passed to add together with delta; for example,
        // 0.2 of a 100-unit gap is 20, so the node slows as it nears the goal.
        transform.p.add(Vector.CACHED_1.x * speed, Vector.CACHED_1.y * speed, delta);

        if (rotate) {
            transform.a = angle;
        } else {
            transform.a = global.a;
        }

        // The new pose is built in world space and converted into the parent's local space before
        // it replaces the node's local transform.
        animatedNode.parent().toLocalTransform(transform, transform);
        animatedNode.localTransform().to(transform);
    }

    @Override
    public boolean performAction(Object callback) {
        running = true;
        return true;
    }

    @Override
    public void stopAction() {
        running = false;
    }

}
