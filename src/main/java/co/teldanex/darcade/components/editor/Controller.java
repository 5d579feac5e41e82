/*
 * Turns pointer drags on a joystick built from "Base" and "Handle" child nodes into calls on a
 * Controls object, plus A/D/W/S, up and space keys on desktop. It gets Controls through the
 * "controlsRequest" and "controlsSend" events. Pointer and key listeners are added only in step
 * after a countdown, and scene reset removes them and restarts it. A drag moves the handle along x
 * only and sends left or right outside a 5-unit dead zone. Lifting the pointer animates the handle
 * back before resetHandle snaps it to rest.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.character.Controls;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.keyboard.KeyEvent;
import io.syremex.app.keyboard.KeyListener;
import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Circle;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneResetListener;

public class Controller
    extends ComponentAdapterExtended
    implements PointerListener, KeyListener, OnSceneResetListener {

    public float centerTime = 0.1f;

    private ControlButtonTransform handleAnimation;
    private SceneNode handleNode;
    private Circle baseCircle, handleCircle;
    private Vector handleDragOffset = new Vector();
    private Transform handleParent;
    private boolean shouldCenterHandle;
    private boolean up, right, down, left;
    /**
     * Rest scale of the handle, read from its x scale at init; drags blend from it toward 1.
     */
    private float handleScale = 1f;
    private SceneNodeSprite joystickSprite;
    private boolean handleDragging = false;
    private Controls controls;
    private Callback<Event> onControlsReceived;
    private boolean listenerActive = false;
    private int frames = 0;

    public Controller() {}

    @Override
    public void onInit() {
        final Controller controller = this;

        findByName(node(), "Base", (n) -> {
            if (false) {
                n.removeFromScene();
                return;
            }

            joystickSprite = n.sprite();
            baseCircle = new Circle(n.globalTransform().p, 0f);
            baseCircle.radius(n.spriteWidth() * 0.5f);
        });

        findByName(node(), "Handle", (n) -> {
            if (false) {
                n.removeFromScene();
                return;
            }

            handleAnimation = new ControlButtonTransform(n);
            handleNode = n;
            handleCircle = new Circle(handleNode.globalTransform().p, 0f);
            handleCircle.radius(handleNode.spriteWidth() * 0.5f);
            handleScale = handleNode.scale().x;
            handleParent = handleNode.parent().globalTransform();
        });

        // Both parts are required; otherwise the component removes itself before listening.
        if (this.handleNode == null || this.baseCircle == null) {
            Logger.error(getClassName() + ": No handle, base.");
            node().destroyComponent();
            return;
        }

        // Scales centerTime by the loop's fps, e.g. 0.1 * 60 = 6, the duration later given to the
        // return animation.
        centerTime *= game().loop().fps();

        listen(
            "controlsSend",
            onControlsReceived = (e) -> {
                controller.onControlsReceived(e);
            }
        );

        emit("controlsRequest");

        listenerActive = false;
        frames = 1;
    }

    @Override
    public void onSceneReset() {
        release();

        // Listeners are dropped here and re-added by step once the countdown ends, so input is
        // ignored until then.
        screen().removePointerListener(this);
        if (game().device().isDesktop()) {
            screen().removeKeyListener(this);
        }

        listenerActive = false;
        frames = 1;
        controls = null;
    }

    @Override
    public void step(float dt) {
        if (!listenerActive) {
            // As frames is an int, subtracting any dt between 0 and 2 from 1 truncates to 0, so
            // listeners attach on the first such step.
            frames -= dt;
            if (frames <= 0) {
                listenerActive = true;
                release();

                screen().addPointerListener(this);
                if (game().device().isDesktop()) {
                    screen().addKeyListener(this);
                }
            }
        }

        // The return animation runs to its end; then resetHandle sets the exact rest state and
        // clears shouldCenterHandle.
        if (shouldCenterHandle) {
            if (handleAnimation.running()) {
                this.handleAnimation.update(dt);
            } else {
                resetHandle();
            }
        }
    }

    @Override
    public void onDestroyed() {
        stopListen("controlsSend", onControlsReceived);

        screen().removePointerListener(this);
        if (game().device().isDesktop()) {
            screen().removeKeyListener(this);
        }
    }

    private void resetHandle() {
        handleNode.localTransform().p.zero();
        handleNode.scale().to(handleScale);
        handleNode.localTransform().a = 0f;

        shouldCenterHandle = false;
        joystickSprite.setRegion(0);
    }

    private void onControlsReceived(Event e) {
        controls = (Controls) e.getData();
    }

    private void onJumpPressed() {
        if (controls != null) {
            controls.onJumpPressed();
        } else {
            emit("controlsRequest");
        }
    }

    private void onJumpReleased() {
        if (controls != null) {
            controls.onJumpReleased();
        }
    }

    public final void move(int x, int y) {
        if (controls != null) {
            controls.onHandleMove(x, y);
        } else {
            emit("controlsRequest");
        }
    }

    private void move() {
        if (controls != null) {
            // Left wins when both left and right are set.
            controls.onHandleMoveX(this.left ? -1f : this.right ? 1f : 0f);
        } else {
            emit("controlsRequest");
        }
    }

    private void release() {
        up = down = right = left = false;
        handleDragging = false;

        resetHandle();
        move();
    }

    @Override
    public boolean onPointerDown(Pointer pointer) {
        if (!handleDragging) {
            // A drag starts when the pointer lands anywhere inside the base circle, centred on the
            // handle's parent.
            baseCircle.to(handleParent.p);
            handleDragging = baseCircle.inside(pointer);

            if (handleDragging) {
                handleCircle.to(handleNode.globalTransform().p);
                // Grabbing the handle itself keeps the grab offset so it does not jump; touching
                // elsewhere on the base zeroes the offset and moves the handle under the pointer
                // at once.
                if (handleCircle.inside(pointer)) {
                    handleDragOffset.to(pointer);
                    handleDragOffset.sub(handleCircle);
                } else {
                    handleDragOffset.zero();
                    onPointerMove(pointer);
                }

                shouldCenterHandle = false;

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPointerMove(Pointer pointer) {
        if (handleDragging) {
            onHandleDrag(pointer);
        }
        return handleDragging;
    }

    @Override
    public boolean onPointerUp(Pointer pointer) {
        // Set even without a drag, so the next step snaps the handle to rest unless an animation
        // is still running.
        shouldCenterHandle = true;

        if (handleDragging) {
            onHandleDragStop();
            return true;
        }
        return false;
    }

    @Override
    public final void onKeyEvent(KeyEvent event) {
        final int keyKode = event.keyCode();
        final int action = event.action();

        // action 0: key down, 1: key up; codes 29/32/51/47 are A/D/W/S, 19/62 are up/space
        if (action == 0) {
            if (keyKode == 29) {
                left = true;
            }
            if (keyKode == 32) {
                right = true;
            }
            if (keyKode == 51) {
                up = true;
            }
            if (keyKode == 47) {
                down = true;
            }

            if (
                keyKode == 19 || keyKode == 62
            ) {
                onJumpPressed();
            }
        } else if (action == 1) {
            if (keyKode == 29) {
                left = false;
            }
            if (keyKode == 32) {
                right = false;
            }
            if (keyKode == 51) {
                up = false;
            }
            if (keyKode == 47) {
                down = false;
            }

            if (
                keyKode == 19 || keyKode == 62
            ) {
                onJumpReleased();
            }
        }

        // Left beats right and down beats up; e.g. A with W gives (-1, -1), and D with S gives (1,
        // 1).
        int x = left ? -1 : right ? 1 : 0;
        int y = down ? 1 : up ? -1 : 0;

        move(x, y);
    }

    private void onHandleDrag(Pointer pointer) {
        handleCircle.to(pointer.x, 0f);
        handleCircle.sub(handleDragOffset);

        // Travel limit: base radius minus handle radius scaled by 1 / handleScale, minus 1; e.g.
        // base 100, handle 30 and scale 1 give 100 - 31 = 69.
        float radius =
            (baseCircle.radius -
                (handleCircle.radius *
                    2f *
                    ((0.5f / this.handleScale)) +
                    1f));
        float dist = (handleCircle.x - handleParent.p.x);
        float distAbs = Math.abs(dist);
        int dir = dist > 0 ? 1 : -1;

        float appliedDistance = MathUtils.clamp(distAbs, 0f, radius);
        // distPercent runs from 0 to 1 across the travel. It blends scale from handleScale to 1
        // (0.8 at half travel gives 0.9) and tilts the handle by up to 1.5707964 radians toward
        // the drag side.
        float distPercent = appliedDistance / radius;
        float direction = (float) dir;
        float scale =
            this.handleScale + ((1f - this.handleScale) * distPercent);

        handleNode.scale().to(scale);

        handleNode.localTransform().a = direction * distPercent * 1.5707964F;

        handleNode.localTransform().p.to(appliedDistance * direction, 0f);

        left = right = false;
        // Within 5 units of centre no direction is sent and the base shows region 0; otherwise
        // region 1 marks left and region 2 marks right.
        if (distAbs < 5f) {
            joystickSprite.setRegion(0);
        } else if (dist < 0f) {
            left = true;
            joystickSprite.setRegion(1);
        } else {
            right = true;
            joystickSprite.setRegion(2);
        }

        move();
    }

    private void onHandleDragStop() {
        handleDragging = left = right = false;
        joystickSprite.setRegion(0);

        move();

        // The size argument is the distance from the rest scale, so the animation returns position
        // to centre, rotation to zero and scale to handleScale over centerTime.
        handleAnimation.set(
            handleNode.scale().x - handleScale,
            this.centerTime
        );
    }
}
