/*
 * Turns a rectangle-bodied scene node into a gameplay platform that can be one-way, a conveyor
 * belt, a carousel orbiting its parent, or a path animation through the transforms of a named list
 * of stop nodes. onInit picks the mode and decides whether the body receives collisions.
 * onCollisionEnter filters contacts and records riding nodes in nodesOnTop, and onCollisionExits
 * drops them. fixedStep advances whichever mode is active and drags riders by the platform's
 * per-step displacement. performAction and stopAction start and stop motion from other components,
 * and onSceneReset restores the state captured at init unless persistent is set.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.framework.Animator;

import io.syremex.collections.Array;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.physics.ShapeRectangle;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;
import io.syremex.xy.scene.SceneWorld;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class Platform extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {
    public boolean allowJumping = true;
    public boolean oneWayOnly = true;
    public boolean enableCrouchedFalling = true;
    public boolean disableOneWayOnContact = false;
    /**
     * Contacts whose point lies within this distance of either end of the platform, measured along
     * local x, are never accepted by the one-way test.
     */
    public float cornerWidth = 0.01f;

    public String listNodeName = "stops";
    public String function = "linear";
    public String ease = "in-out";
    public boolean random = false;
    public boolean backAndForth = false;
    public boolean interpolate = true;
    public boolean runStartActionableOnce = false;
    public boolean runFinishActionableOnce = false;
    public boolean runContactActionableOnce = false;
    public float duration = 1f;
    public int runs = -1;
    public boolean startAnimationOnContact = false;
    public boolean resetAnimationOnStart = false;
    /**
     * Revolutions per second around the parent node; any nonzero value makes the platform a
     * carousel, and the sign sets the direction.
     */
    public float rps = 0;
    /**
     * Conveyor impulse per fixed step, scaled by fixedStepScale and applied to riders; both speeds
     * zero means no conveyor.
     */
    public float speedX = 0;
    public float speedY = 0;
    public boolean autoStart = true;

    public boolean persistent = false;
    /**
     * When set, only the first performAction since init or reset has any effect on a non-carousel
     * platform.
     */
    public boolean softPersistent = false;
    private Animator<Transform> animator;
    private SceneNode stops;
    private Vector platformExtents;
    private Vector platformCenter;
    private Vector platformMargin;
    private float distanceToCenter;
    private float initialRotationAngle;
    private float rotationAngle;
    private Vector rotationAxis;
    private float rotationStep;
    private boolean isCarousel = false;
    private boolean isConveyorBelt = false;
    private boolean isRunning = false;
    private boolean isTransformed = false;
    /**
     * Nodes whose accepted contact began while the platform was running; filled by
     * onCollisionEnter, emptied by onCollisionExits and by reset.
     */
    private Array<SceneNode> nodesOnTop;
    /**
     * Static scratch vectors shared by every instance and overwritten in each onCollisionEnter
     * call, so they hold valid values only within one call.
     */
    private static final Vector platformVelocity = new Vector();
    private static final Vector bodyVelocity = new Vector();
    private static final Vector pointInPlatform = new Vector();
    private boolean isFirstFrame = true;
    private boolean onStartActionableFired = false;
    private boolean onFinishActionableFired = false;
    private boolean onContactActionableFired = false;
    private boolean previouslyFired = false;
    public String onStartActionable;
    public String onFinishActionable;
    public String onContactActionable;
    private ActionableComponent onContactActionableComponent;
    private boolean runContactLogic;
    /**
     * Value of oneWayOnly captured in setPlatform; contact handling can change oneWayOnly, and
     * reset restores it from here.
     */
    private boolean originallyOneWay;

    @Override
    public void onInit() {
        // only rectangle shaped bodies (shape type 1) can act as platforms
        if (node().hasBody() && node().fixtureDef() != null && node().fixtureDef().shapeType == 1) {
            setPlatform();
            setConveyorBelt();

            // rps takes priority: a carousel never builds the stop animation, even if stops exist.
            isCarousel = !MathUtils.floatEquals(rps, 0);
            if (isCarousel) {
                setCarousel();
            } else {
                setAnimation();
            }

            // Self-moving platforms always receive collisions so riders can be tracked; they start
            // moving at init only if autoStart is set.
            isTransformed = animator != null || isCarousel;

            if (isTransformed) {
                isRunning = autoStart;
                node().bodyDef().receiveCollisions = true;
            } else {
                // A static platform runs only as a conveyor, and it needs collision callbacks only
                // to filter one-way contacts or to collect conveyor riders.
                isRunning = isConveyorBelt;
                node().bodyDef().receiveCollisions = oneWayOnly || isConveyorBelt;
            }

            if (node().bodyDef().receiveCollisions) {
                // The contact actionable is resolved only when collision callbacks will arrive.
                SceneNode contactActionableNode = scene().root().findByHashString(onContactActionable);
                if (contactActionableNode != null && contactActionableNode.component() instanceof ActionableComponent) {
                    onContactActionableComponent = (ActionableComponent) contactActionableNode.component();
                }
            }

            // If none of these holds, the geometric contact test is skipped and every contact
            // stays enabled.
            runContactLogic = oneWayOnly || startAnimationOnContact || onContactActionableComponent != null;

            return;
        }

        // Bodiless or non-rectangle nodes lose this component.
        node().destroyComponent();
    }

    public boolean isConveyorBelt() {
        return isConveyorBelt;
    }

    public boolean allowsJumping() {
        return allowJumping;
    }

    @Override
    public final void onCollisionEnter(SceneNode otherNode, int indexA, int indexB, Contact contact, Fixture fixtureA, Fixture fixtureB) {
        // Contacts without manifold points carry no location to test, so they are ignored.
        if (contact.getManifold().pointCount<1) return;

        boolean enableContact = true;

        if (runContactLogic) {
            Vector[] listPoints = SceneWorld.worldPoints(contact);

            SceneNodeBody platformBody = node().body();
            SceneNodeBody nodeOnTopBody = otherNode.body();
            // If the other node has no body, the method returns without tracking it and without
            // touching the contact's enabled state.
            if (nodeOnTopBody == null) return;

            enableContact = false;
            // The contact point is converted into platform-local space, and the rider's velocity
            // is made relative to the platform at that point. It is then rotated into the
            // platform's frame, so the test below does not depend on the platform's angle.
            platformBody.getLocalPointToOut(listPoints[0], pointInPlatform);
            platformBody.getLinearVelocityFromWorldPointToOut(listPoints[0], platformVelocity);
            nodeOnTopBody.getLinearVelocityFromWorldPointToOut(listPoints[0], bodyVelocity);

            pointInPlatform.sub(platformCenter);
            bodyVelocity.sub(platformVelocity);

            float platformAngle = platformBody.getAngle();
            if (platformAngle != 0) {
                bodyVelocity.lookupTableRotate(-platformAngle);
            }

            // The contact is accepted only away from the corners, and only when the rider moves
            // along +y faster than 1 relative to the platform or touches within 10% of the
            // half-height of the -y face. Example: extents (2, 0.5), margin.y 0.05, point (1.0,
            // -0.47): 2 - 1 = 1 > 0.01 and -0.47 <= -0.45, so it is accepted.
            if (platformExtents.x - Math.abs(pointInPlatform.x) > cornerWidth) {
                if (bodyVelocity.y > 1 || pointInPlatform.y <= -platformExtents.y + platformMargin.y) {
                    enableContact = true;
                }
            }

            // On a two-way platform the contact stays solid; the test only decides whether the
            // contact actions fire.
            if (!oneWayOnly) {
                // run contact logic always

                if (enableContact) {
                    if (onContactActionableComponent != null && (!runContactActionableOnce || !onContactActionableFired)) {
                        onContactActionableComponent.performAction();
                        onContactActionableFired = true;
                    }

                    if (startAnimationOnContact) performAction();
                }
            } else {
                // run contact logic once

                if (enableContact) {
                    if (onContactActionableComponent != null && (!runContactActionableOnce || !onContactActionableFired)) {
                        onContactActionableComponent.performAction();
                        onContactActionableFired = true;
                    }

                    if (startAnimationOnContact) performAction();

                    // After the first accepted contact, disableOneWayOnContact switches the
                    // platform to the solid branch above until onSceneReset restores oneWayOnly.
                    oneWayOnly = !disableOneWayOnContact;
                }

                // A rejected contact is disabled so the rider passes through; onCollisionExits
                // re-enables it.
                contact.setEnabled(enableContact);
            }
        }

        // Riders are tracked only while the platform is running, so a platform started later
        // ignores nodes already resting on it until they touch again.
        if (enableContact && isRunning) {
            nodesOnTop.add(otherNode);
        }
    }

    @Override
    public final void onCollisionExits(SceneNode otherNode, int indexA, int indexB, Contact contact, Fixture fixtureA, Fixture fixtureB) {
        // Re-enables a contact that the one-way filter may have disabled.
        contact.setEnabled(true);

        int index = nodesOnTop.indexOf(otherNode);
        if (index >= 0) {
            nodesOnTop.remove(index);
        }
    }

    public final boolean crouchedFallingEnabled() {
        // Crouched falling applies only to one-way, non-conveyor platforms with
        // enableCrouchedFalling set.
        return oneWayOnly && enableCrouchedFalling && !isConveyorBelt;
    }

    private void setPlatform() {
        platformExtents = new Vector();
        platformCenter = new Vector();
        platformMargin = new Vector();

        // The cast relies on the shapeType check in onInit.
        ShapeRectangle platformShape = (ShapeRectangle) node().fixtureDef().getShape();
        platformCenter.to(platformShape.center);
        platformExtents.x = platformShape.size.x * 0.5f;
        platformExtents.y = platformShape.size.y * 0.5f;
        // The margin is 10% of each half-extent; for example, a 4x1 rectangle gives extents (2,
        // 0.5) and margin (0.2, 0.05).
        platformMargin.x = platformExtents.x * 0.1f;
        platformMargin.y = platformExtents.y * 0.1f;

        nodesOnTop = new Array<>(1);

        originallyOneWay = oneWayOnly;
    }

    private void setAnimation() {
        if (!node().hasChildren()) return;

        stops = node().findByName(listNodeName);
        if (stops == null) return;

        if (!stops.hasChildren()) return;

        Array<Transform> listTransforms = new Array<>(stops.children().size());

        // Frame 0 is the platform's own starting transform, followed by each stop in child order,
        // so n stops give n+1 frames.
        listTransforms.add(new Transform(node().globalTransform()));
        for (SceneNode stop : stops.children()) {
            listTransforms.add(new Transform(stop.globalTransform()));
        }

        // Stop markers are removed from the scene once read; from then on their transforms exist
        // only in listTransforms.
        scene().removeNode(stops);

        Animator.AnimationSettings animatorSettings = new Animator.AnimationSettings();
        animatorSettings.setFunction(Easing.getFunctionFromString(function));
        animatorSettings.setMod(Easing.getModFromString(ease));
        animatorSettings.setDuration(duration);
        animatorSettings.setRuns(runs);
        animatorSettings.setFrameRate(game().loop().ups());
        animatorSettings.setBackAndForth(backAndForth);
        animatorSettings.setInterpolate(interpolate);
        animatorSettings.setRandom(random);

        animator = new Animator<>(animatorSettings, listTransforms, (fromFrame, toFrame, frameDelta) -> animatorStep(fromFrame, toFrame, frameDelta));

        SceneNode onStartActionableNode = scene().root().findByHashString(onStartActionable);
        SceneNode onFinishActionableNode = scene().root().findByHashString(onFinishActionable);

        if (onStartActionableNode != null && onStartActionableNode.component() instanceof ActionableComponent) {
            ActionableComponent onStartActionableComponent = (ActionableComponent) onStartActionableNode.component();
            animator.onStartListener(() -> {
                // With runStartActionableOnce, the start action fires once until onSceneReset
                // clears the flag; the finish listener below follows the same rule.
                if (runStartActionableOnce && onStartActionableFired) return;
                onStartActionableComponent.performAction();
                onStartActionableFired = true;
            });
        }

        if (onFinishActionableNode != null && onFinishActionableNode.component() instanceof ActionableComponent) {
            ActionableComponent onFinishActionableComponent = (ActionableComponent) onFinishActionableNode.component();
            animator.onFinishListener(() -> {
                if (runFinishActionableOnce && onFinishActionableFired) return;
                onFinishActionableComponent.performAction();
                onFinishActionableFired = true;
            });
        }
    }

    private void setCarousel() {
        if (!node().hasParent()) {
            isCarousel = false;
            return;
        }

        SceneNode nodeToRotate = node();
        SceneNode rotationCenter = node().parent();

        // The parent node is the rotation center; the radius and starting angle are measured from
        // its global position to this node's.
        rotationAxis = rotationCenter.globalTransform().p;
        distanceToCenter = rotationAxis.distance(nodeToRotate.globalTransform().p);
        rotationAngle = rotationAxis.angle(nodeToRotate.globalTransform().p);
        initialRotationAngle = rotationAngle;

        // Angular speed is |rps|·2π radians per second, divided over the loop's updates per
        // second. For example, rps -0.5 at 60 ups gives a step of -π/60 ≈ -0.0524 rad.
        float angularVelocity = Math.abs(rps) * 6.2831855f;
        rotationStep = angularVelocity / game().loop().ups() * (rps < 0 ? -1 : 1);
    }

    private void setConveyorBelt() {
        if (MathUtils.isZero(speedX) && MathUtils.isZero(speedY)) return;

        if (node().hasSprite()) {
            // The sprite animation speed follows the horizontal belt speed; speedX 1.5 gives a
            // scale of 3.
            node().sprite().animator().setSpeedScale(Math.abs(speedX) * 2f);
        }

        isConveyorBelt = true;
    }

    private void animatorStep(Transform from, Transform to, float alpha) {
        // Linear blend between two frames by alpha; for example, from x 0 to x 10 at alpha 0.25
        // gives 2.5.
        float nextFrameX = from.p.x + (to.p.x - from.p.x) * alpha;
        float nextFrameY = from.p.y + (to.p.y - from.p.y) * alpha;
        float nextFrameAngle = from.a + (to.a - from.a) * alpha;

        SceneNodeBody platformBody = node().body();

        if (nodesOnTop.hasOne()) {
            // Riders are shifted by the displacement the platform is about to take, measured
            // against its current body position, before the platform itself moves, so they keep
            // their place on it.
            float deltaX = nextFrameX - platformBody.getX();
            float deltaY = nextFrameY - platformBody.getY();

            float fixedStepDelta = scene().fixedStepScale();

            for (SceneNode nodeOnTop : nodesOnTop) {
                SceneNodeBody bodyOnTop = nodeOnTop.body();

                float newX = bodyOnTop.getX() + deltaX;
                float newY = bodyOnTop.getY() + deltaY;

                nodeOnTop.last();
                bodyOnTop.setTransform(newX, newY, bodyOnTop.getAngle());
                bodyOnTop.applyTransform();

                // The conveyor push still applies while the platform moves.
                if (isConveyorBelt) {
                    bodyOnTop.applyLinearImpulse(speedX * fixedStepDelta, speedY * fixedStepDelta, true);
                }
            }
        }

        platformBody.setTransform(nextFrameX, nextFrameY, nextFrameAngle);
        platformBody.applyTransform();

        // Runs once on the first animated step after init, after a reset, or after a performAction
        // that rewinds the animator.
        if (isFirstFrame) {
            node().last();
            isFirstFrame = false;
        }
    }

    private void carouselStep() {
        float fixedStepDelta = scene().fixedStepScale();
        // The angle advances by the per-step rotation scaled by fixedStepScale, and the position
        // becomes axis + radius·(cos, sin). For example, radius 3 at angle 0 places the platform 3
        // units along +x from the parent.
        rotationAngle += rotationStep * fixedStepDelta;

        float nextAngle = MathUtils.cos(rotationAngle);
        float angleSpeed = MathUtils.sin(rotationAngle);
        float nextX = rotationAxis.x + distanceToCenter * nextAngle;
        float nextY = rotationAxis.y + distanceToCenter * angleSpeed;

        SceneNodeBody platformBody = node().body();

        if (nodesOnTop.hasOne()) {
            float deltaX = nextX - platformBody.getX();
            float deltaY = nextY - platformBody.getY();

            for (SceneNode nodeOnTop : nodesOnTop) {
                SceneNodeBody bodyOnTop = nodeOnTop.body();

                float newX = bodyOnTop.getX() + deltaX;
                float newY = bodyOnTop.getY() + deltaY;

                nodeOnTop.last();
                bodyOnTop.setTransform(newX, newY, bodyOnTop.getAngle());
                bodyOnTop.applyTransform();

                if (isConveyorBelt) {
                    bodyOnTop.applyLinearImpulse(speedX * fixedStepDelta, speedY * fixedStepDelta, true);
                }
            }
        }

        // Only the position changes; the body keeps its current angle while orbiting.
        platformBody.setTransform(nextX, nextY, platformBody.getAngle());
        platformBody.applyTransform();
    }

    private void conveyorBeltStep() {
        // A static conveyor never moves; it only pushes its riders.
        if (nodesOnTop.isEmpty()) return;

        float fixedStepDelta = scene().fixedStepScale();

        for (SceneNode nodeOnTop : nodesOnTop) {
            nodeOnTop.body().applyLinearImpulse(speedX * fixedStepDelta, speedY * fixedStepDelta, true);
        }
    }

    @Override
    public final void fixedStep() {
        // Only one mode runs per step, with the carousel checked first. Moving platforms that are
        // also conveyors push riders inside carouselStep or animatorStep instead.
        if (!isRunning) return;

        if (isCarousel) {
            carouselStep();
        } else if (isTransformed) {
            animator.step(scene().fixedStepScale());
        } else if (isConveyorBelt) {
            conveyorBeltStep();
        }
    }

    @Override
    public boolean performAction(Object args) {
        // With resetAnimationOnStart, a carousel snaps back to its initial angle at once;
        // otherwise it resumes from its current angle.
        if (isCarousel) {
            if (resetAnimationOnStart) {
                rotationAngle = initialRotationAngle;
                carouselStep();
            }
        } else {
            // With softPersistent, later calls return before isRunning is set, so a stopped
            // platform stays stopped.
            if (softPersistent && previouslyFired) {
                return true;
            } else if (animator != null && (resetAnimationOnStart || animator.isFinished())) {
                isFirstFrame = true;
                animator.reset();
            }
            previouslyFired = true;
        }

        // Any call that reaches here starts motion; the method returns true on every path.
        isRunning = true;
        return true;
    }

    @Override
    public void stopAction() {
        isRunning = false;
    }

    @Override
    public void onSceneReset() {
        // A persistent platform keeps its position, flags and running state across scene resets.
        if (persistent) return;

        isFirstFrame = true;
        onStartActionableFired = false;
        onFinishActionableFired = false;
        onContactActionableFired = false;
        previouslyFired = false;

        // nodesOnTop exists only if setPlatform ran in onInit.
        if (nodesOnTop != null) nodesOnTop.clear();

        oneWayOnly = originallyOneWay;

        if (animator != null) {
            animator.reset();
        }

        // Running state returns to its initial value after a reset.
        isRunning = isTransformed ? autoStart : isConveyorBelt;

        if (isCarousel) {
            rotationAngle = initialRotationAngle;
            // carouselStep increments before placing, so the platform lands one step past the
            // initial angle. performAction does the same.
            carouselStep();
        }
    }

    @Override
    public void onSceneChange() {
        // Re-resolves stops, which draw uses to trace the path.
        stops = node().findByName(listNodeName);
    }

    @Override
    public void draw(Shaper shaper, float[] tempFloatArray, SceneNode drawNode) {
        // Debug overlay: a translucent red strip 1.5 units high along the -y face of the
        // rectangle, placed by the node's global transform.
        if (drawNode == node() && node().fixtureDef() != null && node().fixtureDef().shapeType == 1) {
            ShapeRectangle shape = (ShapeRectangle) node().fixtureDef().shape;

            shaper.color(220, 20, 20, 0.4f);
            shaper.fillRect(shape.center.x, shape.center.y - (shape.size.y * 0.5f), shape.size.x, 1.5f, node().globalTransform());
        }

        if (stops == null || !stops.hasChildren()) return;

        // The path is drawn bright when this node itself is being drawn, and faint when it is
        // drawn for another node.
        if (drawNode == node()) {
            shaper.color(10, 255, 10, 0.8f);
        } else {
            shaper.color(10, 255, 10, 0.1f);
        }

        // Lines join the platform's position to each stop in turn.
        Vector previous = node().globalTransform().p;
        for (SceneNode stop : stops.children()) {
            shaper.line(previous, stop.globalTransform().p);
            previous = stop.globalTransform().p;
        }

        shaper.draw(tempFloatArray);
    }
}
