/*
 * Pans and zooms an OrthoCamera from pointer drags and a zoom amount, and acts only while the last
 * key event carried no modifiers. A press stores the unprojected press point. Each move shifts the
 * camera by the world-space distance from that point to the unprojected current point, then
 * unprojects the stored point again through the updated matrix. When control is off, the handlers
 * return false and cancel any drag in progress.
 */
package io.syremex.xy.utils;

import io.syremex.api.pointer.PointerEvent;
import io.syremex.app.keyboard.KeyEvent;
import io.syremex.app.keyboard.KeyListener;
import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.math.geometry.Vector;

public class CameraControls implements PointerListener, KeyListener {

    private OrthoCamera camera;

    private Vector lastPointer = new Vector();
    private Vector pointer = new Vector();
    private boolean drag = false;
    private boolean control = false;

    public CameraControls(OrthoCamera camera) {
        this.camera = camera;
    }

    public void controlKey(KeyEvent e) {
        // Any modifier in the event turns control off; an event with none turns it back on.
        control = (e.modifiers() == 0);
    }

    public boolean dragControl(PointerEvent pe) {

        if (!control) {

            if (drag)
                drag = false;

            return false;
        }

        // action 0 starts a drag, 1 moves the camera while dragging, 2 ends it
        if (pe.action() == 0) {

            // The press point is kept in world coordinates, so later moves compare it with a point
            // in the same space.
            lastPointer.to(pe.pointer());
            camera.unproject(lastPointer);

            drag = true;

        } else if (pe.action() == 1) {

            pointer.to(pe.pointer());
            camera.unproject(pointer);

            if (drag) {
                camera.move(pointer.x - lastPointer.x, pointer.y - lastPointer.y);
                camera.set();

                lastPointer.to(pe.pointer());
                camera.unproject(lastPointer);
            }

        } else if (pe.action() == 2) {
            drag = false;
        }

        return true;
    }

    public void zoomControl(float rotation) {
        if (!control) return;

        // The rotation is added to scale directly: scale 1 and rotation -1.5 give -0.5, which is
        // clamped to 0.01, so the size never reaches zero or goes negative.
        float newScale = camera.scale + rotation;

        camera.scaling(Math.max(newScale, 0.01f));
        camera.set();
    }

    /**
     * Returns true when control is off and ends any active drag on the way.
     */
    private boolean shouldReturn() {
        if(control)
            return false;

        if (drag)
            drag = false;

        return true;
    }

    @Override
    public boolean onPointerDown(Pointer pointer) {
        if(shouldReturn()) return false;

        lastPointer.to(pointer);
        camera.unproject(lastPointer);

        drag = true;
        return true;
    }

    @Override
    public boolean onPointerMove(Pointer pointer) {
        if(shouldReturn()) return false;


        this.pointer.to(pointer);
        camera.unproject(this.pointer);

        if (drag) {
            camera.move(this.pointer.x - lastPointer.x, this.pointer.y - lastPointer.y);
            camera.set();

            // Unprojecting again after camera.set() measures the pointer in the moved view, so the
            // next move adds only new pointer travel.
            lastPointer.to(pointer);
            camera.unproject(lastPointer);
        }

        return true;
    }

    @Override
    public boolean onPointerUp(Pointer pointer) {

        if(shouldReturn()) return false;

        drag = false;

        return true;
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        control = (event.modifiers() == 0);
    }
}
