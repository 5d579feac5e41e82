/*
 * Connects two physics bodies with a Box2D prismatic joint, once, when the component initialises.
 * Both ids are looked up under this node's parent first and then from the scene root. The slide
 * axis is the direction from A's global position to B's, turned into A's local frame. The anchors
 * are set so that both sit at B's position when the joint is made. If either node is missing or
 * has no body, no joint is created, and in every case the component ends with destroyComponent.
 */
package co.teldanex.darcade.components.physics;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

public class PrismaticJoint extends ComponentAdapter {

    /**
     * Id strings of the two nodes, searched with findByHashString; each must resolve to a node
     * that owns a body.
     */
    public String bodyA;
    public String bodyB;

    public boolean collideConnected = false;
    public boolean enableLimit = false;
    public boolean enableMotor = false;
    /**
     * Limits are passed on unchanged, without the pixel-to-world scale used for the anchor, so
     * they are read in physics world units.
     */
    public float lowerTranslation = 0;
    public float upperTranslation = 0;
    public float maxMotorForce = 0;
    public float motorSpeed = 0;
    /**
     * Given in degrees and converted to radians for Box2D.
     */
    public float referenceAngle = 0;

    @Override
    public void onInit()
    {
        SceneNode bodyA = node().parent().findByHashString(this.bodyA);
        SceneNode bodyB = node().parent().findByHashString(this.bodyB);

        // Root-wide fallback when the id is not among the parent's descendants.
        if (bodyA == null) bodyA = scene().root().findByHashString(this.bodyA);
        if (bodyB == null) bodyB = scene().root().findByHashString(this.bodyB);

        if (bodyA == null || !bodyA.hasBody() || bodyB == null || !bodyB.hasBody()) {
            node().destroyComponent();
            return;
        }

        // Marks both bodies to be kept alive, since the joint created below refers to them.
        bodyA.body().setKeepAlive(true);
        bodyB.body().setKeepAlive(true);

        PrismaticJointDef joint = new PrismaticJointDef();

        joint.bodyA = bodyA.body().get();
        joint.bodyB = bodyB.body().get();
        // Axis is B minus A in pixels, e.g. A at (100, 0) and B at (100, 50) give (0, 50), which
        // normalizes to (0, 1); normalizing makes the pixel scale irrelevant here.
        joint.localAxisA.set(bodyB.globalTransform().p.x, bodyB.globalTransform().p.y);
        joint.localAxisA.addLocal(-bodyA.globalTransform().p.x, -bodyA.globalTransform().p.y);
        joint.localAxisA.normalize();
        // Box2D expects the axis in body A's frame, so the world direction is rotated by A's
        // current angle.
        joint.localAxisA.set(joint.bodyA.getLocalVector(joint.localAxisA));
        joint.collideConnected = collideConnected;
        joint.referenceAngle = MathUtils.toRadians(referenceAngle);
        joint.enableLimit = enableLimit;
        joint.lowerTranslation = lowerTranslation;
        joint.upperTranslation = upperTranslation;
        joint.enableMotor = enableMotor;
        joint.maxMotorForce = maxMotorForce;
        joint.motorSpeed = motorSpeed;

        Vec2 lA = joint.localAnchorA;
        Vec2 lB = joint.localAnchorB;

        Transform ltr = new Transform();
        // ltr receives B's global transform expressed in A's local space, giving B's offset from
        // A.
        bodyA.toLocalTransform(bodyB.globalTransform(), ltr);

        // The physics world is in world units, the scene in pixels.
        lA.set(ltr.p.x, ltr.p.y).mulLocal(scene().worldDef().pixelToWorld());
        // B's anchor at its own origin matches A's anchor at B's offset, so the joint starts with
        // no separation.
        lB.setZero();

        scene().world().get().createJoint(joint);

        node().destroyComponent();
    }
}
