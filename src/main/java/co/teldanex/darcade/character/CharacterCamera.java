/*
 * A 2D follow camera keeps a target inside a dead zone around the view centre. The target is a
 * named node, else the first Player component, else the camera's own node. Its settings come from
 * the current CameraStop, which is first this component itself. setStop swaps in another stop and
 * eases the projection extent, position and scale towards it. onInit wires the parts and registers
 * update to run before each render, which either advances that transition or follows the target,
 * then writes projection times camera into the scene matrix. fixedStep moves nine culling bodies
 * over the view, and onReset snaps to the stop whose bounds hold the target and then runs a second
 * of physics.
 */
package co.teldanex.darcade.character;

import co.teldanex.darcade.components.camera.CameraStop;
import co.teldanex.darcade.framework.CameraMatrix;
import co.teldanex.darcade.framework.FixedOrthographicProjection;
import co.teldanex.darcade.framework.Player;

import io.syremex.collections.Array;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.easing.ScalarAnimation;
import io.syremex.xy.physics.ShapeRectangle;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;
import io.syremex.xy.scene.SceneNodeComponent;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

/// Character Camera with variable stops.
/// All settings are controlled by a CameraStop instance.
///
public class CharacterCamera extends CameraStop
        implements OnScreenSizeChangeListener {

    /// Location of the variable stops.
    /// Must be a parent node with children with CameraStop instances.
    ///
    public String stopsNode;

    /// Fixture for setting the camera limits.
    ///
    public String limitsFixtureNode;

    /// Nine nodes for frustum culling.
    ///
    public String cullingBodies;

    /// Target.
    ///
    public String targetNode;

    /// Size of the camera in world units, for debug drawing.
    ///
    private Vector size;

    /**
     * Nine bodies in a 3 by 3 grid over the view: indices 0 to 2 run left to right along the
     * bottom edge, 3 to 5 along the centre row and 6 to 8 along the top edge. The field stays null
     * when the lookup fails or any of the nine children lacks a body, and then fixedStep and
     * updateCullingBody do nothing.
     */
    private SceneNodeBody[] cullingNineBodies;

    // Stops.
    private Array<CameraStop> stops;
    /**
     * The stop whose settings are in force; it starts as this and changes only through setStop.
     */
    private CameraStop stop;
    /**
     * findLimits stores the fixture rectangle's centre and half extents here. Without a rectangle
     * fixture it only sets the size to 10000 by 10000.
     */
    private Rectangle limits = new Rectangle();
    /**
     * leftTopLimit holds the lower x and y bounds for the camera centre and rightBottomLimit the
     * upper ones; every clamp passes them as min and max.
     */
    private Vector leftTopLimit = new Vector();
    private Vector rightBottomLimit = new Vector();
    /**
     * Half width and half height of the dead zone; while the target stays inside it the camera
     * does not move.
     */
    private Vector staticArea = new Vector();

    private CameraMatrix camera;
    private FixedOrthographicProjection fixedProjection;

    private Transform cameraTransform;
    private Transform targetTransform;
    private Transition transition = new Transition();

    /**
     * While justReset is set, update returns early until frames has counted down to zero.
     */
    private boolean justReset = false;
    /**
     * Ratio of this component's height to the current stop's height, for example 10 / 20 = 0.5.
     */
    private float scale = 1;
    int frames = 0;

    @Override
    public void onInit() {
        if (node().isDisabled() || !node().hasBody()) {
            node().removeFromScene();
            return;
        }

        // This must come first, because setProjection and setLimits read every setting through
        // stop.
        stop = this;
        camera = new CameraMatrix();
        cameraTransform = camera.transform();

        // Static area bounds in Box2D units
        staticArea.to(stop.staticAreaWidth, stop.staticAreaHeight);
        // Halved so each component is the distance from the centre to the dead zone's edge.
        staticArea.mul(0.5f);

        setCullingBodies();
        findTarget();
        findLimits();
        // setProjection must run before setLimits, which reads the projection's width and height
        // to get the half-view margin.
        setProjection();
        setLimits();

        // Copies, in child order, each child component that is a CameraStop. onReset searches this
        // list backwards, so later children win where bounds overlap. A childless node leaves
        // stops null and onReset skips the search.
        findByHashString(scene().root(), stopsNode, sibling -> {
            if (!sibling.hasChildren()) return;
            // Copy nodes with camera stops.
            stops = new Array<>(sibling.children().size());
            for (SceneNode node : sibling.children()) {
                if (node.component() instanceof CameraStop) {
                    stops.add((CameraStop) node.component());
                }
            }
        });

        scene().addBeforeRender(this::update);
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        // Projection first, because the limit margins depend on the new aspect ratio.
        setProjection();
        setLimits();
    }

    @Override
    public void fixedStep() {
        // After onDestroyed clears the projection, or without culling bodies, nothing is moved.
        if (cullingNineBodies == null
                || fixedProjection == null) {
            return;
        }

        // Example: a 20 by 10 projection at camera (5, 3) gives left -5, right 15, down -2 and up
        // 8, so body 0 goes to (-5, -2), body 4 to (5, 3) and body 8 to (15, 8).
        float halfWidth = fixedProjection.width * 0.5f;
        float halfHeight = fixedProjection.height * 0.5f;

        float x = cameraTransform.p.x;
        float y = cameraTransform.p.y;

        float left = x - halfWidth;
        float right = x + halfWidth;
        float down = y - halfHeight;
        float up = y + halfHeight;

        cullingNineBodies[0].setTransform(left, down, 0);
        cullingNineBodies[1].setTransform(x, down, 0);
        cullingNineBodies[2].setTransform(right, down, 0);
        cullingNineBodies[3].setTransform(left, y, 0);
        cullingNineBodies[4].setTransform(x, y, 0);
        cullingNineBodies[5].setTransform(right, y, 0);
        cullingNineBodies[6].setTransform(left, up, 0);
        cullingNineBodies[7].setTransform(x, up, 0);
        cullingNineBodies[8].setTransform(right, up, 0);
    }

    /**
     * Reuses fixedStep for the nine placements, then calls applyTransform on every body. onReset
     * calls this before stepping physics, so the bodies start from the reset camera.
     */
    private void updateCullingBody() {
        if (cullingNineBodies == null) {
            return;
        }
        fixedStep();
        cullingNineBodies[0].applyTransform();
        cullingNineBodies[1].applyTransform();
        cullingNineBodies[2].applyTransform();
        cullingNineBodies[3].applyTransform();
        cullingNineBodies[4].applyTransform();
        cullingNineBodies[5].applyTransform();
        cullingNineBodies[6].applyTransform();
        cullingNineBodies[7].applyTransform();
        cullingNineBodies[8].applyTransform();
    }

    /**
     * With the projection null, fixedStep returns early from then on.
     */
    @Override
    public void onDestroyed() {
        // free memory
        fixedProjection = null;
    }

    private void setCullingBodies() {
        findByHashString(scene().root(), cullingBodies, sibling -> {
            // Fewer than nine children leaves cullingNineBodies unchanged; only the first nine
            // children are used.
            if (!sibling.hasChildren() || sibling.children().size() < 9) {
                return;
            }
            cullingNineBodies = new SceneNodeBody[9];
            for (int i = 0; i < 9; i++) {
                SceneNode node = sibling.children().get(i);
                // A child without a body disables the culling bodies, since fixedStep needs all
                // nine.
                if (!node.hasBody()) {
                    cullingNineBodies = null;
                    return;
                }
                cullingNineBodies[i] = node.body();
                cullingNineBodies[i].setKeepAlive(true);
            }
        });
    }

    private void findTarget() {
        // Order of preference: the node named by targetNode, then the first Player component found
        // from the root, then this camera's own node.
        SceneNode node = scene().root().findByHashString(targetNode);
        if (node != null) {
            // Get target value from here or a child.
            targetTransform = node.globalTransform();
        } else {
            // If not defined directly in the scene, get the first found player instance.
            SceneNodeComponent player = scene().root().findComponentByClass(Player.class, true);
            if (player == null) {
                targetTransform = node().globalTransform();
            } else {
                targetTransform = player.node().globalTransform();
            }
        }
    }

    private void findLimits() {
        // Every camera stop has its own limit
        SceneNode limitsFixtureNode = scene().root().findByHashString(this.limitsFixtureNode);
        // Only shape type 1 is accepted, and such a shape is cast to ShapeRectangle below.
        if (limitsFixtureNode == null
                || limitsFixtureNode.fixtureDef() == null
                || limitsFixtureNode.fixtureDef().shapeType != 1
        ) {
            // Set a big limit.
            limits.size(10000, 10000);
            return;
        }

        ShapeRectangle shape = (ShapeRectangle) limitsFixtureNode.fixtureDef().getShape();
        // The shape is scaled by the pixel ratio and then halved, so limits ends with centre =
        // node position + shape centre and size = half extents. setLimits adds and subtracts those
        // half extents.
        shape.scale(scene().worldDef().pixelRatio());
        // Set in middle Location.
        shape.size.mul(0.5f);
        limits.to(limitsFixtureNode.globalTransform().p);
        limits.add(shape.center);
        limits.size(shape.size.x, shape.size.y);
    }

    private void setProjection() {
        Size canvasSize = game().canvas().buffer();

        // A vertical stop fixes the height: extents = stop.height with flag 0. Otherwise it fixes
        // stop.width with flag 1.
        float extents = stop.vertical ? stop.height : stop.width;
        int fixWidth = stop.vertical ? 0 : 1;

        if (fixedProjection == null) {
            fixedProjection = new FixedOrthographicProjection(canvasSize, extents, fixWidth);
        } else {
            fixedProjection.reset(canvasSize, extents, fixWidth);
        }
    }

    private void setLimits() {
        Rectangle limits = stop == this ? this.limits : stop.limits();
        leftTopLimit.to(limits);
        // A bound is the centre minus or plus the half extent on each enabled side. A disabled
        // side gets a 1e7 margin, so clamping against both bounds never binds on that side even
        // when only one flag is set.
        rightBottomLimit.to(limits);
        // Set left top middle limit without considering player size or static area.
        leftTopLimit.sub(
                stop.leftLimit ? limits.width : 1e7f,
                stop.topLimit ? limits.height : 1e7f);

        rightBottomLimit.add(
                stop.rightLimit ? limits.width : 1e7f,
                stop.bottomLimit ? limits.height : 1e7f);
        // Considering player size.

        float playerWidth = stop.width * 0.5f;
        float playerHeight = stop.height * 0.5f;

        // Turns the stop's half width into half the projected width. Example: stop 16 by 10,
        // vertical, projection 20 by 10: ratio = 2 / 1.6 = 1.25, so playerWidth = 8 * 1.25 = 10,
        // half of 20.
        if (stop.vertical) {
            float ratio = fixedProjection.width / fixedProjection.height;
            ratio /= stop.width / stop.height;
            playerWidth = Math.abs(playerWidth * ratio);
        } else {
            float ratio = fixedProjection.height / fixedProjection.width;
            ratio /= stop.height / stop.width;
            playerHeight = Math.abs(playerHeight * ratio);
        }
        // Considering half of the view extents.
        leftTopLimit.add(playerWidth, playerHeight);
        // The bounds shrink by half the view, so the view's edge, not its centre, stops at the
        // limit.
        rightBottomLimit.sub(playerWidth, playerHeight);
    }

    public void update() {
        float delta = game().loop().delta();

        if (justReset) {
            // The compound assignment narrows to int, so 60 - 0.016 = 59.984 becomes 59. With a
            // delta under one, each call lowers the count by one, freezing the camera for about
            // fps calls after a reset.
            frames -= delta;

            if (frames > 0) {
                return;
            }
            justReset = false;
        }

        // Following the target is suspended while a transition runs.
        if (transition.active) {
            // Interpolate transitions.
            transition.next(delta);
            camera.multiplyMatrix();
            // Combines the projection matrix and the camera matrix into the scene's matrix, the
            // same as adjustCamera does.
            Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());
        } else {
            // Adjust camera movement.
            adjustCamera(delta);
        }
    }

    private void adjustCamera(float delta) {
        // A locked axis keeps the camera's position on that axis.
        if (!stop.lockXAxis) {
            handleXMovement(delta);
        }
        if (!stop.lockYAxis) {
            handleYMovement(delta);
        }

        camera.multiplyMatrix();
        Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());
    }

    private void handleXMovement(float delta) {
        // The step is proportional to how far the target is outside the dead zone. Example: camera
        // x 10, half zone 2, target 5: leftX = 8, offset -3, and with speed 4 and delta 0.02 the
        // camera moves to 9.76.
        float leftX = cameraTransform.p.x - staticArea.x;
        if (targetTransform.p.x < leftX) {
            // Good old time delta based dumping.

            cameraTransform.p.x +=
                    (targetTransform.p.x - leftX)
                            * stop.horizontalSpeed * delta;

            // Limit with X border.
            if (stop.leftLimit || stop.rightLimit) {
                cameraTransform.p.x = MathUtils.clamp(cameraTransform.p.x
                        , leftTopLimit.x, rightBottomLimit.x);
            }
            // Returning skips the right-side test, because the target cannot be past both edges.
            return;
        }

        float rightX = cameraTransform.p.x + staticArea.x;
        if (targetTransform.p.x > rightX) {
            cameraTransform.p.x +=
                    (targetTransform.p.x - rightX)
                            * stop.horizontalSpeed * delta;

            // Limit with X border.
            if (stop.leftLimit || stop.rightLimit) {
                cameraTransform.p.x = MathUtils.clamp(cameraTransform.p.x
                        , leftTopLimit.x, rightBottomLimit.x);
            }
        }
    }

    private void handleYMovement(float delta) {
        float bottomY = cameraTransform.p.y - staticArea.y;
        // Same dead-zone rule as the x axis, using verticalSpeed and the y bounds.
        if (targetTransform.p.y < bottomY) {
            cameraTransform.p.y +=
                    (targetTransform.p.y - bottomY)
                            * stop.verticalSpeed * delta;
            // Limit with Y border.
            if (stop.topLimit || stop.bottomLimit) {
                cameraTransform.p.y = MathUtils.clamp(cameraTransform.p.y
                        , leftTopLimit.y, rightBottomLimit.y);
            }
            return;
        }

        float topY = cameraTransform.p.y + staticArea.y;
        if (targetTransform.p.y > topY) {
            cameraTransform.p.y +=
                    (targetTransform.p.y - topY)
                            * stop.verticalSpeed * delta;
            // Limit with Y border.
            if (stop.topLimit || stop.bottomLimit) {
                cameraTransform.p.y = MathUtils.clamp(cameraTransform.p.y
                        , leftTopLimit.y, rightBottomLimit.y);
            }
        }
    }

    // Possibility to set camera stop with scene node.
    public void setStop(CameraStop stop, boolean skipRepetition) {
        // Check same stop. Required when reseting.
        if (!skipRepetition && this.stop == stop) {
            return;
        }

        // this.stop is switched before setLimits and transition.set because both read stop;
        // setDeltas clamps the destination against the new limits.
        CameraStop prev = this.stop;
        this.stop = stop;
        staticArea.to(stop.staticAreaWidth, stop.staticAreaHeight);
        staticArea.mul(0.5f);
        setLimits();
        transition.set(prev, stop);
    }

    public void onReset() {
        if (stops != null) {
            // Searches from the last stop down, so the latest stop whose bounds contain the target
            // is chosen.
            for (int i = stops.lastIndex(); i > -1; i--) {
                CameraStop stop = stops.get(i);
                if (stop.bounds().inside(targetTransform.p)) {
                    setStop(stop, false);
                    break;
                }
            }
        }

        // Same extent choice as setProjection, applied at once because the transition is cancelled
        // below.
        if (stop.vertical) {
            fixedProjection.reset(game().canvas().buffer()
                    , stop.height, 0);
        } else {
            fixedProjection.reset(game().canvas().buffer()
                    , stop.width, 1);
        }

        Transform view = stop.node().globalTransform();

        // A locked axis takes the stop node's position, an unlocked one the target's, before
        // clamping.
        float x = (stop.lockXAxis ? view.p : targetTransform.p).x;
        float y = (stop.lockYAxis ? view.p : targetTransform.p).y;

        cameraTransform.p.x = stop.leftLimit || stop.rightLimit
                ? MathUtils.clamp(x, leftTopLimit.x, rightBottomLimit.x) : x;

        cameraTransform.p.y = stop.topLimit || stop.bottomLimit
                ? MathUtils.clamp(y, leftTopLimit.y, rightBottomLimit.y) : y;

        // height is this component's own field, so scale is measured against this base camera.
        scale = height / stop.height;

        justReset = true;
        // Cancels any transition that setStop started, so a reset snaps instead of easing.
        transition.active = false;
        camera.multiplyMatrix();
        Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());

        // Now run one second of fixed steps so every physics is processed.
        frames = game().loop().fps();
        // Places the culling bodies at the reset view before physics runs.
        updateCullingBody();
        int ups = game().loop().ups();
        // ups fixed steps amount to one second of updates. Any exception is logged and ends the
        // reset, and then variableStep is skipped.
        for (int i = 0; i < ups; i++) {
            try {
                scene().fixedStep();
            } catch (Exception e) {
                Logger.trace(e);
                return;
            }
        }
        try {
            scene().variableStep(1, 1);
        } catch (Exception e) {
            Logger.trace(e);
            return;
        }
    }

    public Transform getTransform() {
        return cameraTransform;
    }

    /// Scale of the camera compared to the base unscaled camera.
    ///
    public final float scale() {
        return scale;
    }

    /**
     * Holds start values and distances for position x and y, projection extent z and scale s. Each
     * frame writes start + distance * alpha, with alpha going from 0 to 1 through an eased
     * ScalarAnimation.
     */
    private final class Transition {

        private boolean active = false;
        // ScalarAnimation
        private ScalarAnimation transition;
        // Distances.
        private float dx, dy, dz, ds;
        // Initial.
        private float x, y, z, s;
        private float timeout;

        // Set transition activity.
        void set(CameraStop one, CameraStop two) {
            // Zero time applies the result at once.
            if (MathUtils.floatEquals(two.transitionTime, 0)) {
                // setDeltas marks the transition active, then set() applies alpha 1 and clears it,
                // so no animation runs.
                setDeltas(one, two);
                set();
                return;
            }
            if (transition == null) {
                // Created on the first timed transition and reused after that with a new duration.
                transition = new ScalarAnimation(0, 1, two.transitionTime,
                        game().loop().fps(),
                        Easing.MOD.IN_OUT, Easing.FUNCTION.SINE);
            } else {
                transition.set(0, 1, two.transitionTime);
                transition.reset();
            }
            // Set deltas.
            setDeltas(one, two);
        }

        // Set deltas.
        final void setDeltas(CameraStop one, CameraStop two) {

            Transform view = two.node().globalTransform();
            // View Location
            x = cameraTransform.p.x;
            y = cameraTransform.p.y;

            // Reads stop, which setStop has already switched to two.
            float futureX = (stop.lockXAxis ? view.p : targetTransform.p).x;
            float futureY = (stop.lockYAxis ? view.p : targetTransform.p).y;

            futureX = stop.leftLimit || stop.rightLimit
                    ? MathUtils.clamp(futureX, leftTopLimit.x, rightBottomLimit.x) : futureX;

            futureY = stop.topLimit || stop.bottomLimit
                    ? MathUtils.clamp(futureY, leftTopLimit.y, rightBottomLimit.y) : futureY;

            dx = futureX - x;
            dy = futureY - y;

            // Fixed projection extents.
            if (stop.vertical) {
                // Example for a vertical stop: one.height 10 and two.height 16 give z 10 and dz 6,
                // so alpha 0.5 yields extent 13.
                z = one.height;
                dz = two.height - one.height;
            } else {
                z = one.width;
                dz = two.width - one.width;
            }

            // Scale
            s = scale;
            // The target scale is height / two.height, so ds is the distance from the current
            // scale.
            ds = (height / two.height) - scale;

            // Done.
            active = true;
        }

        // Set next step of interpolation.
        final void next(float delta) {
            // Eased progress in the range 0 to 1, advanced by delta.
            float alpha = transition.update(delta);

            fixedProjection.reset(game().canvas().buffer()
                    , z + dz * alpha, stop.vertical ? 0 : 1);

            cameraTransform.p.x = x + dx * alpha;
            cameraTransform.p.y = y + dy * alpha;

            scale = s + ds * alpha;

            // Once the animation finishes, update's next call resumes following the target.
            if (transition.finished()) {
                active = false;
            }
        }

        // Set result with alpha 1f.
        final void set() {
            float alpha = 1;
            fixedProjection.reset(game().canvas().buffer()
                    , z + dz * alpha, stop.vertical ? 0 : 1);

            cameraTransform.p.x = x + dx * alpha;
            cameraTransform.p.y = y + dy * alpha;

            scale = s + ds * alpha;

            active = false;
        }
    }

    @Override
    public void draw(Shaper shaper, float[] vertices, SceneNode root) {
        // size is only set in onSceneChange; until then nothing is drawn.
        if (this.size == null) return;

        float left = node().globalTransform().p.x;
        float down = node().globalTransform().p.y;

        shaper.color(255, 255, 0, 0.3f);

        // right and top are half of size, measured from the node's position.
        float right = size.x * 0.5f;
        float top = size.y * 0.5f;
        shaper.borderedRectMiddle(left - right, down - top
                , size.x, size.y);

        if (staticAreaWidth + staticAreaHeight > 0) {
            shaper.color(0, 255, 0, 0.3f);

            // This local scale and the height below are shadowed locals; the camera's scale field
            // is untouched.
            float scale = scene().worldDef() == null
                    ? 1f : scene().worldDef().worldToPixel();
            float width = staticAreaWidth * scale;
            float height = staticAreaHeight * scale;
            shaper.borderedRectMiddle(left - width * 0.5f, down - height * 0.5f
                    , width, height);
        }

        // Limits here.
        if (limits != null) {
            shaper.color(255, 255, 0, 0.3f);

            // Left bottom.
            shaper.line(left - right, down - top, limits.x, limits.y);
            // Left top.
            shaper.line(left - right, down + top, limits.x, limits.y + limits.height);
            // Right top.
            shaper.line(left + right, down + top, limits.x + limits.width, limits.y + limits.height);
            // Right bottom.
            shaper.line(left + right, down - top, limits.x + limits.width, limits.y);

            shaper.color(255, 0, 255, 0.4f);
            shaper.borderedRectMiddle(limits);
        }

        shaper.draw(vertices);
    }


    @Override
    public void onSceneChange() {
        // debug camera
        size = new Vector(width, height);
        // Converts the debug size to world units by dividing by the pixel ratio.
        if (scene().worldDef() != null) {
            size.mul(1f / scene().worldDef().pixelRatio());
        }

        // Default limits
        SceneNode limitsFixtureNode = scene().root().findByHashString(this.limitsFixtureNode);
        if (limitsFixtureNode != null
                && limitsFixtureNode.fixtureDef() != null
                && limitsFixtureNode.fixtureDef().shapeType == 1
        ) {
            ShapeRectangle shape = (ShapeRectangle) limitsFixtureNode.fixtureDef().getShape();
            // Here limits becomes the lower corner plus the full, unscaled size, the form draw
            // reads, and replaces the rectangle from findLimits.
            limits = new Rectangle();
            limits.to(limitsFixtureNode.globalTransform().p);
            limits.add(shape.center);
            limits.sub(shape.size.x * 0.5f, shape.size.y * 0.5f);
            limits.size(shape.size.x, shape.size.y);
        }
    }

    /**
     * Both collision callbacks are empty, so collisions have no effect on the camera.
     */
    @Override
    public void onCollisionEnter(SceneNode collided, int circleId, int namedId
            , Contact contact, Fixture fixtureMy, Fixture fixtureOther) {

    }

    @Override
    public void onCollisionExits(SceneNode collided, int circleId, int namedId
            , Contact contact, Fixture fixtureMy, Fixture fixtureOther) {

    }
}
