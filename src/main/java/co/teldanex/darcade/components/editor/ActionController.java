/*
 * Drives an on-screen jump button and a draggable crouch button, and passes their input to a
 * Controls object. It gets that object by emitting "controlsRequest" and receiving a
 * "controlsSend" event. Pressing the crouch button sends a downward move. Dragging it right past a
 * threshold turns the gesture into a jump, animates the button back and fades a linked node. Jump
 * presses tint the button from green to red, and releases blend it back to white, with both
 * transitions advanced in step. Until Controls arrive, moves and jump presses re-emit the request
 * instead of acting.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.character.Controls;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.colors.RGBA;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Circle;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.particles.RGBTransition;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.Button;

public class ActionController extends ComponentAdapterExtended implements PointerListener, OnSceneResetListener {

    public float jumpMaxTime = 0.2f;
    public float centerTime = 0.1f;
    public int jumpButtonNode;
    public int crouchButtonNode;
    public int buttonUnionNode;

    private Button jumpButton;
    private boolean down;
    private float jumpButtonColorTransitionDuration;
    private RGBTransition jumpButtonColorTransitionIn;
    private RGBTransition jumpButtonColorTransitionOut;

    private SceneNode crouchNode;
    private Circle crouchCircle;
    private Vector crouchDragOffset = new Vector();
    private Vector crouchNodeOriginalPosition = new Vector();
    private boolean crouchPressed = false;
    private boolean crouchDragging;
    private ControlButtonTransform crunchButtonAnimation;
    private boolean setJumpButtonColor;
    private boolean restoreJumpButtonColor;
    private SceneNode unionNode;
    /**
     * Alpha taken from the union node per unit of dt during the return animation; it is set to 1 /
     * centerTime, so the fade totals 1.
     */
    private float unionOpacityStep;
    private Controls controls;
    private Callback<Event> onControlsReceived;
    private boolean listenerActive = false;
    private int frames = 0;

    private RGBA green = new RGBA(0, 255, 0, 1F);
    private RGBA red = new RGBA(255, 0, 0, 1F);
    private RGBA white = new RGBA(255, 255, 255, 1F);

    public ActionController() {}

    @Override
    public void onInit() {
        jumpButtonColorTransitionIn = new RGBTransition();
        jumpButtonColorTransitionOut = new RGBTransition();
        // Length of each colour transition: jumpMaxTime times the loop's ups value, e.g. 0.2 * 60
        // = 12.
        jumpButtonColorTransitionDuration = jumpMaxTime * game().loop().ups();

        findByHash(scene().root(), jumpButtonNode, (n) -> {
            if (false) {
                n.removeFromScene();
                return;
            }

            getComponent(n, Button.class, (comp) -> {
                jumpButton = comp;
                jumpButton.onPress(() -> onJumpPressed());
                jumpButton.onRelease(() -> onJumpReleased());
            });

        }, null);

        findByHash(scene().root(), crouchButtonNode, (n) -> {
            if (false) {
                n.removeFromScene();
                return;
            }

            crouchCircle = new Circle(n.globalTransform().p, 0f);
            crouchCircle.radius(n.spriteWidth() * 0.5f);
            crouchNode = n;

            this.crunchButtonAnimation = new ControlButtonTransform(this.crouchNode);
            this.crouchNodeOriginalPosition.to(n.localTransform().p);
        }, null);

        unionNode = scene().root().findByHash(buttonUnionNode);

        // Only the jump button is required; without it the component removes itself before
        // listening for events or pointers.
        if (jumpButton == null) {
            Logger.error(getClassName() + ": No jump button.");
            node().destroyComponent();
            return;
        }

        // Scales centerTime in place by the loop's fps, e.g. 0.1 * 60 = 6; the return animation
        // length and the fade step both use this value.
        centerTime *= game().loop().fps();

        // The lambda is kept in a field so onDestroyed can pass the same reference to stopListen.
        listen(
            "controlsSend",
            onControlsReceived = (e) -> {
                onControlsReceived(e);
            }
        );

        emit("controlsRequest");

        listenerActive = false;
        frames = 1;

        screen().addPointerListener(this);
    }

    @Override
    public void onSceneReset() {
        release();

        jumpButton.release(false);

        listenerActive = false;
        frames = 1;
        controls = null;
    }

    @Override
    public void step(float dt) {
        if (!listenerActive) {
            // frames is an int, so the compound subtraction truncates: from 1, any dt above 0 and
            // below 2 leaves 0, so the first such step activates and calls release.
            frames -= dt;
            if (frames <= 0) {
                listenerActive = true;
                release();
            }
        }

        // While the return animation runs, the union node fades by unionOpacityStep * dt; with
        // centerTime 6 and dt 1 that is 1/6 per step.
        if (crouchDragging) {
            if (crunchButtonAnimation.running()) {
                crunchButtonAnimation.update(dt);

                unionNode.sprite().color.a -= unionOpacityStep * (dt);
            } else {
                // When the animation ends, the press colour is forced to red so the release blend
                // starts from red, and then the jump is released.
                jumpButtonColorTransitionIn.get().set(red);

                onCrouchDragStop();
            }
        }

        if (setJumpButtonColor) {
            jumpButtonColorTransitionIn.next(dt);
            colorJumpButton(jumpButtonColorTransitionIn.get());
        } else if (restoreJumpButtonColor) {
            jumpButtonColorTransitionOut.next(dt);
            colorJumpButton(jumpButtonColorTransitionOut.get());

            RGBA rgba = jumpButtonColorTransitionOut.get();
            // The release blend counts as finished once every channel, alpha included, reaches
            // 0.9; the button is then snapped to exact white.
            if (
                rgba.r >= 0.9f &&
                rgba.g >= 0.9f &&
                rgba.b >= 0.9f &&
                rgba.a >= 0.9f
            ) {
                restoreJumpButtonColor = false;
                colorJumpButton(white);
            }
        }
    }

    @Override
    public void onDestroyed() {
        stopListen("controlsSend", onControlsReceived);

        screen().removePointerListener(this);
    }

    /**
     * Restores the crouch button to rest: sprite region 0, original local position, hit circle and
     * full union opacity. It sends no move, so callers follow it with move().
     */
    private void resetCrouch() {
        crouchDragging = false;
        crouchNode.sprite().setRegion(0);
        down = false;
        crouchPressed = false;
        crouchCircle.to(crouchNodeOriginalPosition);

        crouchNode.localTransform().p.to(crouchNodeOriginalPosition);
        unionNode.sprite().color.a = 1f;
    }

    private void onControlsReceived(Event e) {
        controls = (Controls) e.getData();
    }

    private void onJumpPressed() {
        jumpButtonColorTransitionIn.set(
            green,
            red,
            jumpButtonColorTransitionDuration
        );
        setJumpButtonColor = true;

        if (controls != null) {
            controls.onJumpPressed();
        } else {
            emit("controlsRequest");
        }
    }

    private void onJumpReleased() {
        setJumpButtonColor = false;
        restoreJumpButtonColor = true;

        // The release blend starts from whatever colour the press tint had reached and takes 70%
        // of the jump duration.
        jumpButtonColorTransitionOut.set(
            jumpButtonColorTransitionIn.get(),
            white,
            jumpButtonColorTransitionDuration * 0.7f
        );

        if (controls != null) {
            controls.onJumpReleased();
        }
    }

    private void colorJumpButton(RGBA rgba) {
        jumpButton.node().sprite().color.set(rgba);
    }

    public final void move() {
        if (controls != null) {
            controls.onHandleMoveY(this.down ? 1f : 0f);
        } else {
            emit("controlsRequest");
        }
    }

    /**
     * Returns every input to rest and ends with a zero move, so the character is not left
     * crouching; this runs on activation and on scene reset.
     */
    private void release() {
        down = false;

        jumpButton.release(false);

        crouchNode.sprite().setRegion(0);
        crouchPressed = false;
        restoreJumpButtonColor = false;
        setJumpButtonColor = false;
        colorJumpButton(white);
        resetCrouch();

        move();
    }

    @Override
    public boolean onPointerDown(Pointer pointer) {
        if (!crouchPressed) {
            crouchCircle.to(crouchNode.globalTransform().p);
            crouchPressed = crouchCircle.inside(pointer);

            if (crouchPressed) {
                // The offset between the pointer and the button centre keeps the grab point under
                // the finger while dragging.
                crouchDragOffset.to(pointer);
                crouchDragOffset.sub(crouchCircle);
                crouchNode.sprite().setRegion(1);

                down = true;
                move();

                onPointerMove(pointer);

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPointerMove(Pointer pointer) {
        if (crouchPressed) {
            onCrouchDrag(pointer);
        }
        return crouchPressed;
    }

    @Override
    public boolean onPointerUp(Pointer pointer) {
        if (crouchPressed) {
            resetCrouch();

            move();
            return true;
        }
        return false;
    }

    private void onCrouchDrag(Pointer pointer) {
        crouchCircle.to(pointer);
        crouchCircle.sub(crouchDragOffset);

        float sdX = crouchNode.parent().globalTransform().p.x;

        // Drag-to-jump threshold: parent global x plus 70% of the original local x; e.g. parent at
        // 100 and local x 50 give 135.
        if (
            crouchCircle.x > sdX + crouchNodeOriginalPosition.x * 0.7f
        ) {
            crouchDragging = true;
            unionOpacityStep = 1f / centerTime;
            // Passing the current local position as the offset moves the node to its parent's
            // origin over centerTime. Clearing crouchPressed makes later pointer moves and ups
            // ignored, while down stays true until the animation ends.
            crunchButtonAnimation.set(
                crouchNode.localTransform().p,
                centerTime
            );
            crouchPressed = false;
            onJumpPressed();
        }
    }

    private void onCrouchDragStop() {
        resetCrouch();

        move();

        onJumpReleased();
    }
}
