/*
 * Pins two physics bodies together at this node's global position with a Box2D revolute joint,
 * once, at init. Both ids are looked up from the scene root only. The angle settings are given in
 * degrees and converted to radians. The pivot is converted from pixels to world units before
 * initialize is called. If either node lacks a body, no joint is made, and the component always
 * ends with destroyComponent.
 */
package co.teldanex.darcade.components.physics;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

public class RevoluteJoint extends ComponentAdapter {
    public String bodyA;
    public String bodyB;

    /**
     * Degrees, like lowerAngle and upperAngle, converted below.
     */
    public float referenceAngle = 0;
    public float lowerAngle = 0;
    public float upperAngle = 0;
    public float maxMotorTorque = 0;
    public float motorSpeed = 0;
    public boolean enableLimit = false;
    public boolean enableMotor = false;
    public boolean collideConnected = false;

    @Override
    public void onInit()
    {
        SceneNode bodyA = scene().root().findByHashString(this.bodyA);
        SceneNode bodyB = scene().root().findByHashString(this.bodyB);

        // Any unresolved id or bodyless node aborts without creating a joint.
        if (bodyA == null || !bodyA.hasBody() || bodyB == null || !bodyB.hasBody()) {
            node().destroyComponent();
            return;
        }

        // Keeps both bodies alive while the joint refers to them.
        bodyA.body().setKeepAlive(true);
        bodyB.body().setKeepAlive(true);

        RevoluteJointDef joint = new RevoluteJointDef();
        joint.referenceAngle = MathUtils.toRadians(referenceAngle);
        // Limits only take effect when enableLimit is true; for example, -45 and 45 degrees become
        // about -0.785 and 0.785 radians.
        joint.lowerAngle = MathUtils.toRadians(lowerAngle);
        joint.upperAngle = MathUtils.toRadians(upperAngle);
        joint.maxMotorTorque = maxMotorTorque;
        joint.motorSpeed = motorSpeed;
        joint.enableLimit = enableLimit;
        joint.enableMotor = enableMotor;
        joint.collideConnected = collideConnected;

        // initialize derives both local anchors from the world pivot, so it must follow the
        // bodies' current placement.
        // The physics world is in world units, the scene in pixels.
        Vector p = node().globalTransform().p;
        // The pivot is this component's own node position; for example, (64, 32) pixels with a
        // factor of 0.5 gives (32, 16) in world units.
        joint.initialize(bodyA.body().get(), bodyB.body().get(), new Vec2(p.x, p.y).mulLocal(scene().worldDef().pixelToWorld()));

        scene().world().get().createJoint(joint);

        node().destroyComponent();
    }
}
