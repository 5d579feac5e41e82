package io.syremex.xy.scene;

import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.file.node.BodyDefinition;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.ContactEdge;

/**
 * The physics body of one node, in scene units; the Body inside works in world units (see
 * SceneWorld). The wrapper lives as long as the node; SceneWorld creates and destroys the Body
 * inside as the node is culled. While there is no Body, the pose, velocities and active flag are
 * kept here and given to the next Body.
 */
public class SceneNodeBody {
    /**
     * Pose of the body after the last fixed step (p and a), the target of the node's interpolation.
     */
    final Transform transform = new Transform();
    /**
     * A pose from setTransform(x, y, angle) waits to be applied.
     */
    boolean shouldTransform;
    /**
     * The body survives deactivation: culling neither destroys nor rebuilds it.
     */
    boolean keepAlive;
    /**
     * The physics body exists now.
     */
    boolean alive;

    private final SceneNode node;
    private final SceneWorld world;
    private final boolean isStatic;
    Body body;

    // State kept for the next Body while there is none
    boolean active;
    private final Vector linearVelocity = new Vector();
    private float angularVelocity;

    // Requested pose
    float nextX, nextY, nextAngle;

    private final Vector position = new Vector();
    private final Transform current = new Transform();
    /**
     * vec is overwritten by every toWorld call, so each result is handed to the Body before the
     * next conversion. out receives the library's outputs.
     */
    private final Vec2 vec = new Vec2(), out = new Vec2();

    SceneNodeBody(SceneWorld world, SceneNode node) {
        this.world = world;
        this.node = node;
        // Fixed at construction; a later change to the definition's type is not seen.
        this.isStatic = node.bodyDef.type == BodyDefinition.STATIC;
        this.active = node.bodyDef.active;
    }

    /**
     * Gives a new Body the state kept while there was none.
     */
    final void attach(Body body) {
        this.body = body;
        alive = true;
        shouldTransform = false;

        // Kept velocities are in scene units and converted here. Angular velocity needs no ratio,
        // since an angle has no length.
        body.setLinearVelocity(toWorld(linearVelocity.x, linearVelocity.y));
        body.setAngularVelocity(angularVelocity);

        // Reads the new Body's pose into transform so interpolation targets it.
        setTransform();
    }

    /**
     * Keeps the state of the Body that is about to be destroyed.
     */
    final Body detach() {
        Body body = this.body;
        // Must run while alive is still true; setTransform() returns early without a body and the
        // pose would be lost.
        setTransform();
        toScene(body.getLinearVelocity(), linearVelocity);
        angularVelocity = body.getAngularVelocity();

        this.body = null;
        alive = false;
        return body;
    }

    public final Body get() {
        return body;
    }

    public final boolean isStatic() {
        return isStatic;
    }

    /**
     * False while the body does not exist.
     */
    public final boolean isActive() {
        // The short circuit keeps body from being read while it is null.
        return alive && body.isActive();
    }

    /**
     * Deferred while the world steps; kept for the next Body while there is none.
     */
    public final void setActive(boolean value) {
        // Stored first, so a Body created later starts with this value even when none exists now.
        active = value;

        if (!alive) {
            return;
        }

        // Box2D rejects changes to a body while the world is locked inside a step, so the change
        // waits in a queue.
        if (world.isLocked()) {
            world.defer(world.activeQueue, this);
            return;
        }

        body.setActive(value);
    }

    public final void setKeepAlive(boolean value) {
        keepAlive = value;
    }

    public final Vector getPosition() {
        if (alive) {
            toScene(body.getPosition(), position);
        } else {
            // Without a body this is the pose kept at the last detach or step.
            position.to(transform.p);
        }
        return position;
    }

    public final float getX() {
        // World units times ratio give scene units: with ratio 100, a body at 2.5 reports 250.
        return alive ? body.getPosition().x * world.ratio : transform.p.x;
    }

    public final float getY() {
        return alive ? body.getPosition().y * world.ratio : transform.p.y;
    }

    public final float getAngle() {
        return alive ? body.getAngle() : transform.a;
    }

    /**
     * The current position and angle, not the physics transform.
     */
    public final Transform getTransform() {
        // The same Transform is returned on every call, so a caller that keeps it sees it change.
        current.p.to(getX(), getY());
        current.a = getAngle();
        return current;
    }

    /**
     * Stores a pose; applyTransform() or the next step moves the body there.
     */
    public final void setTransform(float x, float y, float angle) {
        nextX = x;
        nextY = y;
        nextAngle = angle;
        shouldTransform = true;
    }

    /**
     * Moves the body to the stored pose and refreshes transform. While the world steps the move is
     * deferred; without a body the next one is created there.
     */
    public final void applyTransform() {
        if (!alive) {
            return;
        }

        if (world.isLocked()) {
            world.defer(world.transformQueue, this);
            return;
        }

        // Scene units go in divided by ratio: 250 with ratio 100 becomes 2.5.
        body.setTransform(toWorld(nextX, nextY), nextAngle);
        shouldTransform = false;
        setTransform();
    }

    /**
     * Copies the body's position and angle into transform.
     */
    public final void setTransform() {
        if (!alive) {
            return;
        }

        toScene(body.getPosition(), transform.p);
        transform.a = body.getAngle();
    }

    public final void setLinearVelocity(float x, float y) {
        if (alive) {
            body.setLinearVelocity(toWorld(x, y));
        } else {
            linearVelocity.to(x, y);
        }
    }

    public final void setLinearVelocity(Point velocity) {
        setLinearVelocity(velocity.x, velocity.y);
    }

    public final Vector getLinearVelocity() {
        if (alive) {
            toScene(body.getLinearVelocity(), linearVelocity);
        }
        return linearVelocity;
    }

    public final void setAngularVelocity(float velocity) {
        if (alive) {
            body.setAngularVelocity(velocity);
        } else {
            angularVelocity = velocity;
        }
    }

    public final float getAngularVelocity() {
        return alive ? body.getAngularVelocity() : angularVelocity;
    }

    public final float getGravityScale() {
        // Without a body the definition's value is reported.
        return alive ? body.getGravityScale() : node.bodyDef.gravityScale;
    }

    public final float getMass() {
        // Without a body there is no mass to report, so 0 is returned.
        return alive ? body.getMass() : 0;
    }

    /**
     * Applied at the centre of mass. The library always wakes the body, so without wake a sleeping
     * body is left alone.
     */
    public final void applyLinearImpulse(float x, float y, boolean wake) {
        // Without a body, or asleep when wake is false, the impulse is dropped, not queued.
        if (!alive || (!wake && !body.isAwake())) {
            return;
        }

        // Applied at the centre of mass, so it adds no spin.
        body.applyLinearImpulse(toWorld(x, y), body.getWorldCenter());
    }

    public final void applyLinearImpulse(Point impulse, boolean wake) {
        applyLinearImpulse(impulse.x, impulse.y, wake);
    }

    public final void getLinearVelocityFromWorldPointToOut(Point worldPoint, Vector result) {
        // Without a body, result keeps whatever it held.
        if (!alive) {
            return;
        }

        body.getLinearVelocityFromWorldPointToOut(toWorld(worldPoint.x, worldPoint.y), out);
        toScene(out, result);
    }

    public final void getLocalPointToOut(Point worldPoint, Vector result) {
        if (!alive) {
            return;
        }

        body.getLocalPointToOut(toWorld(worldPoint.x, worldPoint.y), out);
        toScene(out, result);
    }

    /**
     * Scene units to world units, in a Vec2 reused by every call.
     */
    private Vec2 toWorld(float x, float y) {
        return vec.set(x / world.ratio, y / world.ratio);
    }

    /**
     * World units to scene units.
     */
    private void toScene(Vec2 value, Vector result) {
        result.to(value.x * world.ratio, value.y * world.ratio);
    }

    /**
     * The fixture built from the FixtureDefinition of the node with this hash: the body's node or
     * one of its children.
     */
    public final Fixture getFixtureByHash(int nodeHash) {
        if (!alive) {
            return null;
        }

        for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext()) {
            // Matches by the hash code of the fixture's user data; the first matching fixture
            // wins.
            if (fixture.getUserData() != null && fixture.getUserData().hashCode() == nodeHash) {
                return fixture;
            }
        }

        return null;
    }

    /**
     * True while at least one contact of the body is touching.
     */
    public final boolean hasContacts() {
        if (!alive) {
            return false;
        }

        for (ContactEdge edge = body.getContactList(); edge != null; edge = edge.next) {
            if (edge.contact.isTouching()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Drops the body's contacts (touching ones end) and lets them begin again on the next step, by
     * deactivating and reactivating the body.
     */
    public final void clearContacts() {
        // Always leaves active true, even if the body was inactive before. While locked, both
        // changes queue in this order.
        setActive(false);
        setActive(true);
    }
}
