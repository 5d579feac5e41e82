/*
 * Builds small physics scenes from scene-file definitions, sets them up the way Scene.init does
 * but without a game loop, then calls Scene.fixedStep by hand and checks bodies, a joint, contacts
 * and deferred removal. The helpers node, body, fixture and component fill in NodeDefinitions and
 * return them so they can be nested, and node also records each one in the shared nodes array.
 * build hangs the given definitions under the root, creates the scene and its bodies and
 * initialises every component. The tests then look nodes up again through find.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.Shape;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.WorldDefinition;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Small scenes built through the scene-file classes (SceneFile, NodeDefinition and the body,
 * fixture and component definitions), set up as Scene.init does, and stepped by Scene.fixedStep.
 */
public class SceneWorldTest {

    /** Hears every contact of its node's body. */
    public static class Recorder extends ComponentAdapter {
        /**
         * Each row holds the six callback arguments in call order: other node, other hash, my
         * hash, contact, other fixture, my fixture; the tests read them by index 0 to 5.
         */
        final List<Object[]> entered = new ArrayList<>(), exited = new ArrayList<>();

        @Override
        public void onInit() {
            // The flag is set on the node's body definition while the component initialises,
            // before any fixedStep runs.
            node().bodyDef().receiveCollisions = true;
        }

        @Override
        public void onCollisionEnter(SceneNode other, int otherHash, int myHash, Contact contact,
                Fixture otherFixture, Fixture myFixture) {
            entered.add(new Object[] {other, otherHash, myHash, contact, otherFixture, myFixture});
        }

        @Override
        public void onCollisionExits(SceneNode other, int otherHash, int myHash, Contact contact,
                Fixture otherFixture, Fixture myFixture) {
            exited.add(new Object[] {other, otherHash, myHash, contact, otherFixture, myFixture});
        }
    }

    /** Disables its node on the first contact, from inside the physics step. */
    public static class Vanish extends ComponentAdapter {
        boolean fired, queued, aliveInCallback;

        @Override
        public void onInit() {
            node().bodyDef().receiveCollisions = true;
        }

        @Override
        public void onCollisionEnter(SceneNode other, int otherHash, int myHash, Contact contact,
                Fixture otherFixture, Fixture myFixture) {
            // Only the first contact acts; any later enter, in the same step or a later one,
            // returns here.
            if (fired) return;
            fired = true;
            node().disable();
            // Records whether disable put the body in the world's removedQueue instead of
            // destroying it at once.
            queued = scene().world().removedQueue.contains(node().body());
            // Records that, inside the callback, the body is still alive and still has its physics
            // body; the destroy test asserts both.
            aliveInCallback = node().body().alive && node().body().get() != null;
        }
    }

    /**
     * One scene file shared by every helper; component adds class names to its assets as tests
     * register them.
     */
    private final SceneFile file = new SceneFile("physics", null);
    /**
     * Every definition made by node, in creation order, nested ones included; its size sets each
     * uuidHash and the nodes count.
     */
    private final Array<NodeDefinition> nodes = new Array<>(8);
    private Scene scene;

    private NodeDefinition node(String name, float x, float y) {
        NodeDefinition def = new NodeDefinition();
        def.name = name;
        def.uuid = name;
        // The first node gets 1000, the second 1001 and so on; find and the joint fields refer to
        // nodes by this value.
        def.uuidHash = 1000 + nodes.size;
        // The local position is in scene units, before the pixel ratio scales it.
        def.local.p.to(x, y);
        nodes.add(def);
        return def;
    }

    private static NodeDefinition body(NodeDefinition def, int type) {
        def.bodyDefinition = new BodyDefinition();
        def.bodyDefinition.type = type;
        return def;
    }

    private static NodeDefinition fixture(NodeDefinition def, int shapeType, Shape shape) {
        def.fixtureDefinition = new FixtureDefinition();
        def.fixtureDefinition.shapeType = shapeType;
        def.fixtureDefinition.shape = shape;
        def.fixtureDefinition.density = 1;
        return def;
    }

    private static ShapeRectangle rectangle(float width, float height) {
        ShapeRectangle shape = new ShapeRectangle();
        shape.size.to(width, height);
        return shape;
    }

    private NodeDefinition component(NodeDefinition def, Class<?> type, Map<String, Object> fields) {
        Array<String> classes = file.assets().classesNames;
        // A class is added only once, so two Recorder nodes share one index into classesNames.
        if (!classes.contains(type.getName())) classes.add(type.getName());
        def.componentDefinition = new ComponentDefinition();
        // The definition points at the class by its index in that list; fields may be null.
        def.componentDefinition.classNameReference = classes.indexOf(type.getName());
        def.componentDefinition.fields = fields;
        return def;
    }

    /** The scene's root gets the given children; bodies are made and nodes initialised. */
    private Scene build(float pixelRatio, NodeDefinition... children) {
        // A world definition is made only when none exists, so one a test set first (the
        // platform's gravity) survives; only pixelRatio is overwritten.
        if (file.settings().worldDefinition == null) file.settings().worldDefinition = new WorldDefinition();
        file.settings().worldDefinition.pixelRatio = pixelRatio;
        file.sceneTreeDefinition().root.children = new Array<>(children.length);
        file.sceneTreeDefinition().root.children.add(children);
        // Counts every node made by node, including nested ones such as groundShape, plus one for
        // the root.
        file.sceneTreeDefinition().nodesCount = nodes.size + 1;

        scene = new Scene();
        scene.set(file, false);

        // Scene.init without the game loop it starts
        scene.world = new SceneWorld(scene);
        // Bodies are created from the root down before the initializer runs, so they exist when
        // components initialise.
        scene.createNodeBody(scene.root, scene.worldDef.pixelRatio);
        scene.initializer.reset();
        // Reset, then run to completion in one call, since no game loop will drive it.
        scene.initializer.initAtOnce();
        return scene;
    }

    private SceneNode find(NodeDefinition def) {
        // Searches from the root for the uuidHash that node assigned.
        return scene.root().findByHash(def.uuidHash);
    }

    private void steps(int count) {
        for (int i = 0; i < count; i++) {
            // Each call advances the physics world by scene.world().step() seconds.
            scene.fixedStep();
        }
    }

    @Test
    public void fallingBodyLandsAndBothNodesHearTheContact() {
        NodeDefinition ground = component(body(node("ground", 0, 0), BodyDefinition.STATIC), Recorder.class, null);
        // The ground's fixture sits on a child node, so it is later found by the child's hash, not
        // the ground's.
        NodeDefinition groundShape = fixture(node("groundShape", 0, -0.5f), FixtureDefinition.SHAPE_RECTANGLE, rectangle(10, 1));
        ground.children = new Array<>(1);
        ground.children.add(groundShape);
        NodeDefinition box = component(fixture(body(node("box", 0, 2), BodyDefinition.DYNAMIC),
                FixtureDefinition.SHAPE_RECTANGLE, rectangle(1, 1)), Recorder.class, null);

        // Positions and shapes are doubled: the ground's top is at 0, the box is 2 high. Physics
        // runs in world units, half the scene units, with gravity (0,-10) in world units.
        build(2, ground, box);
        SceneNode groundNode = find(ground), boxNode = find(box), shapeNode = find(groundShape);
        // Scene gravity is the world's -10 times the pixel ratio 2.
        assertEquals(-20, scene.world().gravity().y, 1e-4f);

        // After 0.25 s of free fall: y = 4 - 1/2 g ratio t^2 = 3.375, vy = -g ratio t = -5
        steps(15);
        // Given the 0.25 s in the comment above, each step is 1/60 s: 15 × 1/60 = 0.25.
        float t = 15 * scene.world().step();
        assertEquals(4 - 0.5f * 10 * 2 * t * t, boxNode.body().getY(), 0.05f);
        assertEquals(-10 * 2 * t, boxNode.body().getLinearVelocity().y, 0.01f);

        steps(105);
        // After 120 steps the box, 2 high, rests centred at y = 1 on the ground's top at 0.
        assertEquals(1, boxNode.body().getY(), 0.05f);

        // Fixtures are keyed by the hash of the node that defined them: the ground's by its child
        // shapeNode, the box's by the box itself.
        Fixture groundFixture = groundNode.body().getFixtureByHash(shapeNode.hashCode());
        Fixture boxFixture = boxNode.body().getFixtureByHash(boxNode.hashCode());
        assertNotNull(groundFixture);
        assertNotNull(boxFixture);

        List<Object[]> heardByGround = groundNode.<Recorder>component().entered;
        List<Object[]> heardByBox = boxNode.<Recorder>component().entered;
        // One enter per side: resting contact is not reported again on later steps.
        assertEquals(1, heardByGround.size());
        assertEquals(1, heardByBox.size());

        Object[] g = heardByGround.get(0), b = heardByBox.get(0);
        assertSame(boxNode, g[0]);
        assertEquals(boxNode.hashCode(), g[1]);
        // The ground's own hash in the callback is the fixture node's, shapeNode's, not
        // groundNode's.
        assertEquals(shapeNode.hashCode(), g[2]);
        assertSame(boxFixture, g[4]);
        assertSame(groundFixture, g[5]);

        assertSame(groundNode, b[0]);
        assertEquals(shapeNode.hashCode(), b[1]);
        assertEquals(boxNode.hashCode(), b[2]);
        assertSame(groundFixture, b[4]);
        assertSame(boxFixture, b[5]);
        // Both sides receive the same Contact object, with the fixtures swapped between positions
        // 4 and 5.
        assertSame(g[3], b[3]);

        // The contact points are the box's bottom corners, in scene units
        Vector[] points = SceneWorld.worldPoints((Contact) g[3]);
        // worldPoints converts the manifold points back to scene units; the box is 2 wide, so its
        // corners are at x = ±1.
        assertEquals(1, Math.abs(points[0].x), 0.05f);
        assertEquals(0, points[0].y, 0.05f);
    }

    @Test
    public void revoluteJointHoldsTheBobAtItsDistance() {
        NodeDefinition anchor = body(node("anchor", 0, 5), BodyDefinition.STATIC);
        ShapeCircle circle = new ShapeCircle();
        circle.radius = 0.25f;
        NodeDefinition bob = fixture(body(node("bob", 3, 5), BodyDefinition.DYNAMIC), FixtureDefinition.SHAPE_CIRCLE, circle);
        Map<String, Object> fields = new Map<>(2);
        // Joint bodies are named by uuidHash as a string: anchor 1000, bob 1001.
        fields.put("bodyA", String.valueOf(anchor.uuidHash));
        fields.put("bodyB", String.valueOf(bob.uuidHash));
        NodeDefinition joint = component(node("joint", 0, 5), co.teldanex.darcade.components.physics.RevoluteJoint.class, fields);

        // At ratio 2 the pivot is at (0,10) and the bob 6 away, in scene units
        build(2, anchor, bob, joint);
        // The RevoluteJoint component created exactly one joint in the physics world.
        assertEquals(1, scene.world().get().getJointCount());

        steps(60);

        SceneNodeBody body = find(bob).body();
        // Without the joint it would have fallen 10 units by now
        assertEquals(6, body.getPosition().distance(0, 10), 0.04f);
        // Below its start height of 10, so the bob swung instead of staying put.
        assertTrue(body.getY() < 8);
    }

    @Test
    public void oneWayPlatformLetsABodyThroughFromBelowAndHoldsItFromAbove() {
        // The game's Platform, one-way by default, in its world where y grows downwards
        NodeDefinition platform = component(fixture(body(node("platform", 0, 2), BodyDefinition.STATIC),
                FixtureDefinition.SHAPE_RECTANGLE, rectangle(4, 0.5f)), co.teldanex.darcade.components.gameplay.Platform.class, null);
        NodeDefinition box = fixture(body(node("box", 0, 4), BodyDefinition.DYNAMIC),
                FixtureDefinition.SHAPE_RECTANGLE, rectangle(0.5f, 0.5f));

        // At ratio 2 the platform's top is at 3.5 in scene units; thrown up at 20 the box rises 10
        file.settings().worldDefinition = new WorldDefinition();
        // Positive y is down here; build keeps this definition and only sets its pixel ratio.
        file.settings().worldDefinition.gravity.to(0, 10);
        build(2, platform, box);
        SceneNodeBody body = find(box).body();
        // Negative y is up, so the box starts at y = 8, below the platform, and is thrown upwards.
        body.setLinearVelocity(0, -20);

        boolean passed = false;
        for (int i = 0; i < 240; i++) {
            scene.fixedStep();
            // The box is above its resting height of 3 while still rising: it went through the
            // platform from below.
            passed |= body.getY() < 3 && body.getLinearVelocity().y < 0;
        }

        assertTrue(passed);
        // On top the box rests at 3.5 minus its half height 0.5, with no vertical speed.
        assertEquals(3, body.getY(), 0.05f);
        assertEquals(0, body.getLinearVelocity().y, 0.01f);
    }

    @Test
    public void destroyRequestedDuringTheStepRunsAfterIt() {
        NodeDefinition ground = component(fixture(body(node("ground", 0, 0), BodyDefinition.STATIC),
                FixtureDefinition.SHAPE_RECTANGLE, rectangle(10, 1)), Recorder.class, null);
        NodeDefinition box = component(fixture(body(node("box", 0, 2), BodyDefinition.DYNAMIC),
                FixtureDefinition.SHAPE_RECTANGLE, rectangle(1, 1)), Vanish.class, null);

        build(1, ground, box);
        SceneNode boxNode = find(box);
        Vanish vanish = boxNode.component();
        Shape shape = boxNode.fixtureDef().getShape();
        // Kept so the test can check that enabling again reuses this cached physics shape.
        Object physicsShape = shape.cachedShape();

        // Steps until the first contact, at most 120 steps.
        for (int i = 0; i < 120 && !vanish.fired; i++) {
            scene.fixedStep();
        }

        assertTrue(vanish.fired);
        assertTrue(vanish.queued);
        assertTrue(vanish.aliveInCallback);

        SceneNodeBody body = boxNode.body();
        assertFalse(body.alive);
        // After the step the queue has been drained and the box destroyed, leaving only the
        // ground's body.
        assertTrue(scene.world().removedQueue.isEmpty());
        assertEquals(1, scene.world().get().getBodyCount());
        // Destroying the touching body ends its contact
        assertSame(boxNode, find(ground).<Recorder>component().exited.get(0)[0]);

        // Enabled again, the body comes back where it was, with the cached shape
        float y = body.getY();
        boxNode.enable();
        assertTrue(body.alive);
        // Enabling again reuses the same SceneNodeBody object, at the position it had when
        // destroyed.
        assertSame(body, boxNode.body());
        assertEquals(y, body.getY(), 1e-6f);
        assertSame(physicsShape, shape.cachedShape());
        assertNotNull(body.getFixtureByHash(boxNode.hashCode()));
    }
}
