package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.graphics.context.GLViewport;
import io.syremex.graphics.context.OGL;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.Shape;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapePolygon;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.physics.WorldDebugDraw;
import io.syremex.xy.scene.file.WorldDefinition;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * The physics world of a scene. JBox2D works in world units (metres); this class and SceneNodeBody
 * speak scene units, world units times WorldDefinition.pixelRatio, and convert at their boundary.
 * Bodies are created, destroyed, activated and moved through here; requests made while the world
 * steps (from collision callbacks) are queued and run right after the step. Collisions reach the
 * nodes' components through SceneNode.
 */
public class SceneWorld implements ContactListener {
    /**
     * Draws shapes and joints after each frame through a WorldDebugDraw.
     */
    public static boolean DEBUG_DRAW = false;

    /**
     * Shared by every SceneWorld, so each worldPoints call overwrites the result of the last one,
     * whichever world made it.
     */
    private static final WorldManifold worldManifold = new WorldManifold();
    private static final Vector[] worldPoints = new Vector[Settings.maxManifoldPoints];

    static {
        // Filled once here so worldPoints allocates nothing per contact.
        for (int i = 0; i < worldPoints.length; i++) {
            worldPoints[i] = new Vector();
        }
    }

    /**
     * Bodies whose destruction was requested while the world stepped.
     */
    Array<SceneNodeBody> removedQueue = new Array<>(16);
    /**
     * Bodies whose active flag or pose changed while the world stepped.
     */
    Array<SceneNodeBody> activeQueue = new Array<>(8), transformQueue = new Array<>(8);
    /**
     * createdQueue and createdRatios are parallel: the ratio at index i belongs to the node at
     * index i, so they are always added to and removed from together.
     */
    private final Array<SceneNode> createdQueue = new Array<>(8);
    private final Array<Float> createdRatios = new Array<>(8);

    /**
     * Bodies that exist in the world.
     */
    private final Array<SceneNodeBody> bodies = new Array<>(64);
    /**
     * Contacts left disabled by a component when they began; they stay disabled until they end.
     */
    private final Array<Contact> disabledContacts = new Array<>(4);

    private final WorldDefinition definition;
    /**
     * Scene units per world unit.
     */
    final float ratio;
    private final World world;
    private final Scene scene;
    private WorldDebugDraw debugDraw;

    /**
     * Scratch objects reused by every call; gravity() hands out this same Vector, so callers must
     * copy it to keep it.
     */
    private final Vector gravity = new Vector();
    private final BodyDef bodyDef = new BodyDef();
    private final FixtureDef fixtureDef = new FixtureDef();
    private final Vector point = new Vector();
    private final float[] debugMatrix = new float[16];

    SceneWorld(Scene scene) {
        this.scene = scene;
        this.definition = scene.worldDef;
        this.ratio = definition.pixelRatio();

        // Gravity is in world units
        world = new World(new Vec2(definition.gravity.x, definition.gravity.y));
        world.setAllowSleep(definition.allowSleep);
        world.setContactListener(this);
    }

    public final World get() {
        return world;
    }

    /**
     * The length of a fixed step in seconds.
     */
    public final float step() {
        return definition.timeStep;
    }

    /**
     * In scene units per second squared.
     */
    public final Vector gravity() {
        // From world units to scene units: gravity (0, -10) at ratio 100 gives (0, -1000).
        gravity.to(world.getGravity().x * ratio, world.getGravity().y * ratio);
        return gravity;
    }

    final boolean isLocked() {
        return world.isLocked();
    }

    /**
     * Pending poses go to the bodies, the world advances by timeStep * scale, queued requests run,
     * and each body's transform takes the new pose.
     */
    void step(float scale) {
        // Poses set while the world was unlocked reach the library before it steps.
        for (int i = 0; i < bodies.size; i++) {
            SceneNodeBody body = bodies.get(i);

            if (body.shouldTransform) {
                body.applyTransform();
            }
        }

        // A scale of 0.5 with a timeStep of 1/60 advances 1/120 s; 0 advances nothing.
        world.step(definition.timeStep * scale, definition.velocityIterations, definition.positionIterations);

        // Runs after the step, when the world is unlocked again, so queued requests can touch the
        // library directly.
        update();

        for (int i = 0, s = bodies.size; i < s; i++) {
            bodies.get(i).setTransform();
        }
    }

    /**
     * Runs the requests queued while the world stepped: destructions, creations, then active flags
     * and poses.
     */
    void update() {
        // Destructions run first, so removed bodies leave 'bodies' before the creations add new
        // ones.
        for (int i = 0; i < removedQueue.size; i++) {
            destroy(removedQueue.get(i));
        }
        removedQueue.empty();

        for (int i = 0; i < createdQueue.size; i++) {
            SceneNode node = createdQueue.get(i);
            createNodeBody(node, createdRatios.get(i));

            // Culling told the component when the body was only queued
            if (node.component != null) {
                node.component.onBodyCreated();
            }
        }
        createdQueue.empty();
        createdRatios.empty();

        for (int i = 0; i < activeQueue.size; i++) {
            SceneNodeBody body = activeQueue.get(i);

            // A body destroyed after it was queued has no physics body to update.
            if (body.alive) {
                body.body.setActive(body.active);
            }
        }
        activeQueue.empty();

        for (int i = 0; i < transformQueue.size; i++) {
            SceneNodeBody body = transformQueue.get(i);

            if (body.shouldTransform) {
                body.applyTransform();
            }
        }
        transformQueue.empty();
    }

    /**
     * Duplicates are skipped, so a body is handled once per update however often it was queued.
     */
    final void defer(Array<SceneNodeBody> queue, SceneNodeBody body) {
        if (!queue.contains(body)) {
            queue.add(body);
        }
    }

    /**
     * Creates the body of a node with its fixtures and those of its children that have a fixture
     * but no body. A ratio above zero scales the fixture shapes by it (to scene units) and rebuilds
     * their cached physics shapes (in world units); -1 reuses the cached ones. A body that exists
     * is kept; a new one takes the node's global pose the first time, then the pose the body had
     * or was given.
     */
    void createNodeBody(SceneNode node, float pixelRatio) {
        SceneNodeBody body = node.body;

        if (body != null && body.alive) {
            // Created again in the same step: the destruction is dropped
            if (world.isLocked()) {
                removedQueue.remove(body);
            }
            return;
        }

        if (world.isLocked()) {
            // Only the first request per node is queued; a second one while locked keeps the first
            // ratio.
            if (!createdQueue.contains(node)) {
                createdQueue.add(node);
                createdRatios.add(pixelRatio);
            }
            return;
        }

        final boolean isNew = body == null;
        if (isNew) {
            body = new SceneNodeBody(this, node);
        }

        final BodyDefinition def = node.bodyDef;
        bodyDef.type = def.type == BodyDefinition.DYNAMIC ? BodyType.DYNAMIC
                : def.type == BodyDefinition.KINEMATIC ? BodyType.KINEMATIC : BodyType.STATIC;

        // Order of precedence: the node's global pose for a new body, then a pending pose, then
        // the body's last pose.
        if (isNew) {
            bodyDef.position.set(node.global.p.x, node.global.p.y);
            bodyDef.angle = node.global.a;
        } else if (body.shouldTransform) {
            bodyDef.position.set(body.nextX, body.nextY);
            bodyDef.angle = body.nextAngle;
        } else {
            bodyDef.position.set(body.transform.p.x, body.transform.p.y);
            bodyDef.angle = body.transform.a;
        }
        // Only the position is scaled; the angle is in radians in both unit systems. At ratio 100,
        // (250, 50) becomes (2.5, 0.5).
        bodyDef.position.mulLocal(1 / ratio);

        // A body deactivated before it existed starts inactive.
        bodyDef.active = body.active;
        bodyDef.awake = def.awake;
        bodyDef.allowSleep = def.allowSleep;
        bodyDef.fixedRotation = def.fixedRotation;
        bodyDef.bullet = def.bullet;
        bodyDef.gravityScale = def.gravityScale;
        bodyDef.linearDamping = def.linearDamping;
        bodyDef.angularDamping = def.angularDamping;
        // Read back as a SceneNode by dispatch and worldPoints, so it must always be the node.
        bodyDef.userData = node;

        final Body physicsBody = world.createBody(bodyDef);

        if (node.fixtureDef != null) {
            createFixture(physicsBody, node, null, pixelRatio);
        }

        // Only direct children that have no body of their own join this body; grandchildren are
        // not visited.
        if (node.children != null) {
            for (int i = 0, s = node.children.size; i < s; i++) {
                SceneNode child = node.children.get(i);

                if (child.bodyDef == null && child.fixtureDef != null) {
                    createFixture(physicsBody, child, child.local, pixelRatio);
                }
            }
        }

        body.attach(physicsBody);
        bodies.add(body);

        if (isNew) {
            // A re-created body keeps its SceneNodeBody, so the node needs no new one.
            node.setBody(body);
        }
    }

    /**
     * A fixture from the owner's FixtureDefinition; a child's shape is placed by its local
     * transform. The fixture's user data is the owner node.
     */
    private void createFixture(Body body, SceneNode owner, Transform local, float pixelRatio) {
        final FixtureDefinition def = owner.fixtureDef;
        final Shape shape = def.getShape();

        if (shape == null) {
            return;
        }

        org.jbox2d.collision.shapes.Shape physicsShape = shape.cachedShape();

        // A ratio above zero always rebuilds, even when a cached shape exists; 1 rebuilds without
        // scaling.
        if (physicsShape == null || pixelRatio > 0) {
            if (pixelRatio > 0 && pixelRatio != 1) {
                shape.scale(pixelRatio);
            }

            physicsShape = createShape(shape, local);
            shape.setCachedShape(physicsShape);
        }

        // Polygons with fewer than 3 vertices and unknown shape types add no fixture.
        if (physicsShape == null) {
            return;
        }

        fixtureDef.shape = physicsShape;
        fixtureDef.density = def.density;
        fixtureDef.friction = def.friction;
        fixtureDef.restitution = def.restitution;
        fixtureDef.isSensor = def.isSensor;
        fixtureDef.filter.categoryBits = def.categoryBits;
        fixtureDef.filter.maskBits = def.maskBits;
        fixtureDef.filter.groupIndex = def.groupIndex;
        fixtureDef.userData = owner;

        body.createFixture(fixtureDef);
    }

    /**
     * The physics shape of a rectangle (size is the full width and height), circle or polygon (at
     * most 8 vertices), moved into the body's frame by local when given; from scene units to world
     * units.
     */
    private org.jbox2d.collision.shapes.Shape createShape(Shape shape, Transform local) {
        if (shape instanceof ShapeRectangle) {
            ShapeRectangle rectangle = (ShapeRectangle) shape;
            PolygonShape box = new PolygonShape();
            toBody(rectangle.center, local);
            // setAsBox takes half extents: a size of (200, 100) at ratio 100 gives 1 by 0.5.
            box.setAsBox(rectangle.size.x * 0.5f / ratio, rectangle.size.y * 0.5f / ratio,
                    new Vec2(point.x, point.y), rectangle.angle + (local != null ? local.a : 0));
            return box;
        }

        if (shape instanceof ShapeCircle) {
            ShapeCircle circle = (ShapeCircle) shape;
            CircleShape physicsCircle = new CircleShape();
            toBody(circle.position, local);
            physicsCircle.m_p.set(point.x, point.y);
            physicsCircle.m_radius = circle.radius / ratio;
            return physicsCircle;
        }

        if (shape instanceof ShapePolygon) {
            ShapePolygon polygon = (ShapePolygon) shape;

            if (polygon.vertices == null || polygon.vertices.size < 3) {
                return null;
            }

            // Vertices past Settings.maxPolygonVertices are dropped.
            final int count = Math.min(polygon.vertices.size, Settings.maxPolygonVertices);
            final Vec2[] vertices = new Vec2[count];

            for (int i = 0; i < count; i++) {
                toBody(polygon.vertices.get(i), local);
                vertices[i] = new Vec2(point.x, point.y);
            }

            PolygonShape physicsPolygon = new PolygonShape();
            physicsPolygon.set(vertices, count);
            return physicsPolygon;
        }

        return null;
    }

    /**
     * A point of a shape in the body's frame, in world units.
     */
    private void toBody(Point p, Transform local) {
        point.to(p);

        // Rotation comes before translation, because the local offset is already in the parent's
        // frame.
        if (local != null) {
            point.rotate(local.a);
            point.add(local.p);
        }

        // Divided last, so the local offset is converted together with the point.
        point.div(ratio, ratio);
    }

    /**
     * Destroys the node's body; the node keeps its SceneNodeBody. While the world steps the body
     * waits in removedQueue.
     */
    void destroyNodeBody(SceneNode node) {
        SceneNodeBody body = node.body;

        if (body == null) {
            return;
        }

        // A node still waiting for creation is just taken off the queue, with its ratio, so it is
        // never built.
        if (world.isLocked()) {
            int index = createdQueue.indexOf(node);
            if (index >= 0) {
                createdQueue.remove(index);
                createdRatios.remove(index);
            }

            // A body that was never created has nothing to destroy.
            if (body.alive && !removedQueue.contains(body)) {
                removedQueue.add(body);
            }
            return;
        }

        destroy(body);
    }

    private void destroy(SceneNodeBody body) {
        // Repeated requests are harmless: a destroyed body is skipped.
        if (!body.alive) {
            return;
        }

        bodies.remove(body);
        world.destroyBody(body.detach());
    }

    void debugDraw() {
        if (!DEBUG_DRAW) {
            return;
        }

        // The library draws in world units
        android.opengl.Matrix.scaleM(debugMatrix, 0, scene.matrix(), 0, ratio, ratio, 1);

        if (debugDraw == null) {
            GLViewport viewport = OGL.getViewport();
            debugDraw = new WorldDebugDraw(viewport.width, viewport.height, debugMatrix);
            world.setDebugDraw(debugDraw);
        }

        world.drawDebugData();
        // The library never calls flush
        debugDraw.flush();
    }

    /**
     * Destroys every body without telling the components.
     */
    public void free() {
        // Cleared first so the destructions below raise no endContact in the components.
        world.setContactListener(null);

        for (int i = 0, s = bodies.size; i < s; i++) {
            world.destroyBody(bodies.get(i).detach());
        }

        bodies.empty();
        removedQueue.empty();
        activeQueue.empty();
        transformQueue.empty();
        createdQueue.empty();
        createdRatios.empty();
        disabledContacts.empty();

        if (debugDraw != null) {
            debugDraw.free();
            debugDraw = null;
        }
    }

    /**
     * The world points of a contact's manifold in scene units, in two Vectors shared by every call.
     */
    public static Vector[] worldPoints(Contact contact) {
        contact.getWorldManifold(worldManifold);
        // The ratio comes from fixture A's node, which must be a SceneNode.
        final float ratio = ((SceneNode) contact.getFixtureA().getBody().getUserData()).scene.world.ratio;

        // Every slot is written, even past the manifold's point count; those extra slots hold no
        // point of this contact.
        for (int i = 0; i < worldPoints.length; i++) {
            worldPoints[i].to(worldManifold.points[i].x * ratio, worldManifold.points[i].y * ratio);
        }

        return worldPoints;
    }

    @Override
    public void beginContact(Contact contact) {
        dispatch(contact, true);

        // The library enables every contact again on each update; preSolve keeps this one off
        if (!contact.isEnabled()) {
            // A contact a component disabled in onCollisionEnter is remembered here until
            // endContact.
            disabledContacts.add(contact);
        }
    }

    @Override
    public void endContact(Contact contact) {
        // Removed before dispatch, so a component's exit handler sees the contact as no longer
        // tracked.
        disabledContacts.remove(contact);
        dispatch(contact, false);
    }

    /**
     * Each node hears (other node, hash of the node owning the other fixture, hash of the node
     * owning its own fixture, contact, other fixture, own fixture).
     */
    private static void dispatch(Contact contact, boolean begin) {
        final Fixture fixtureA = contact.getFixtureA();
        final Fixture fixtureB = contact.getFixtureB();
        final SceneNode nodeA = (SceneNode) fixtureA.getBody().getUserData();
        final SceneNode nodeB = (SceneNode) fixtureB.getBody().getUserData();

        // Each side hears the contact from its own side: the other node and fixture come first.
        dispatch(nodeA, nodeB, fixtureB, fixtureA, contact, begin);
        dispatch(nodeB, nodeA, fixtureA, fixtureB, contact, begin);
    }

    private static void dispatch(SceneNode node, SceneNode other, Fixture otherFixture, Fixture fixture,
            Contact contact, boolean begin) {
        if (!receivesCollisions(node)) {
            return;
        }

        // Fixture user data is the owning node, so a fixture on a child reports the child's hash,
        // not the body node's.
        final int otherHash = otherFixture.getUserData().hashCode();
        final int hash = fixture.getUserData().hashCode();

        // A failing component is logged, and the step and the other side's dispatch still run.
        try {
            if (begin) {
                node.onCollisionEnter(other, otherHash, hash, contact, otherFixture, fixture);
            } else {
                node.onCollisionExits(other, otherHash, hash, contact, otherFixture, fixture);
            }
        } catch (Exception e) {
            Logger.trace(e);
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        // The size check skips the linear contains scan when nothing is disabled.
        if (disabledContacts.size > 0 && disabledContacts.contains(contact)) {
            contact.setEnabled(false);
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {}

    /**
     * Read at dispatch time: components turn receiveCollisions on in onInit, after the body exists.
     */
    private static boolean receivesCollisions(SceneNode node) {
        // Assumes bodyDef is set; only nodes with a body reach here through their fixtures.
        return node.bodyDef.receiveCollisions && node.hasComponent();
    }
}
