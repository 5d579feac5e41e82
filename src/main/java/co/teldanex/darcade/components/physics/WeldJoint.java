/*
 * Welds two physics bodies together with a Box2D weld joint in their current relative pose, once,
 * at init. Both ids are looked up from the scene root only. The reference angle is the current
 * angle difference, and the anchors place both bodies at B's position, so the weld starts
 * unstrained. Missing or bodyless nodes create no joint, and the component always ends with
 * destroyComponent.
 */
package co.teldanex.darcade.components.physics;

import io.syremex.math.geometry.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.WeldJointDef;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

public class WeldJoint extends ComponentAdapter {

    public String bodyA;
    public String bodyB;

    public boolean collideConnected = false;

    @Override
    public void onInit()
    {
        SceneNode bodyA = scene().root().findByHashString(this.bodyA);
        SceneNode bodyB = scene().root().findByHashString(this.bodyB);

        if (bodyA == null || !bodyA.hasBody() || bodyB == null || !bodyB.hasBody()) {
            node().destroyComponent();
            return;
        }

        // Both bodies are kept alive because the joint refers to them.
        bodyA.body().setKeepAlive(true);
        bodyB.body().setKeepAlive(true);

        WeldJointDef joint = new WeldJointDef();

        joint.bodyA = bodyA.body().get();
        joint.bodyB = bodyB.body().get();
        joint.collideConnected = collideConnected;
        // Box2D angles are already radians; for example, A at 0.5 and B at 1.2 give 0.7, which the
        // weld then holds.
        joint.referenceAngle = joint.bodyB.getAngle() - joint.bodyA.getAngle();

        Vec2 lA = joint.localAnchorA;
        Vec2 lB = joint.localAnchorB;

        Transform ltr = new Transform();
        // ltr receives B's global transform in A's local space, giving B's offset from A.
        bodyA.toLocalTransform(bodyB.globalTransform(), ltr);

        // The physics world is in world units, the scene in pixels.
        lA.set(ltr.p.x, ltr.p.y).mulLocal(scene().worldDef().pixelToWorld());
        // Anchors coincide at B's origin, matching A's anchor at B's offset in world units.
        lB.setZero();

        scene().world().get().createJoint(joint);

        node().destroyComponent();
    }
}
