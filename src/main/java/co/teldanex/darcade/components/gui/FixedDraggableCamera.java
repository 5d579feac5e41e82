/*
 * Scrolls a scene through a camera that the user drags with the pointer, over an orthographic
 * projection fitted to a fixed design size. onSceneReady must run first: it registers the pointer
 * listener, builds the camera from the node's global transform and computes the projection, and
 * step and setProjection both use that camera. Pointer moves store the latest displacement in
 * drag. step moves the camera against that displacement, clamps it to limits and writes projection
 * times camera into the scene matrix. Screen size changes recompute the projection and the limits.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.framework.CameraMatrix;
import co.teldanex.darcade.framework.FixedOrthographicProjection;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class FixedDraggableCamera extends ComponentAdapterExtended implements PointerListener, OnSceneReadyListener, OnScreenSizeChangeListener {

    private CameraMatrix camera;
    private FixedOrthographicProjection fixedProjection;

    /**
     * Design resolution, which picks the projection size and is also the size of the debug
     * rectangle drawn in draw.
     */
    public int width = 1280;
    public int height = 720;
    /**
     * When auto is true the buffer's aspect picks the orientation and vertical is ignored.
     */
    public boolean auto = true;
    public boolean vertical = true;

    /**
     * Pointer displacement of the most recent move, shrunk every step so scrolling stops once
     * moves cease.
     */
    private Vector drag = new Vector();
    /**
     * Half the gap per axis between the projected view and the design size; the camera position is
     * clamped to plus or minus these values.
     */
    private Vector limits = new Vector();

    /**
     * Reset on pointer down so the first move measures from the touch point rather than from an
     * old position.
     */
    private Vector last = new Vector();
    private boolean dragging = false;

    @Override
    public void onSceneReady() {
        screen().addPointerListener(this);

        camera = new CameraMatrix();
        camera.transform().to(node().globalTransform());
        // Called after every change to the camera transform, as in step, before camera.matrix() is
        // used.
        camera.multiplyMatrix();

        setProjection();
    }

    @Override
    public void onScreenSizeChange(int width, int height) {

        try {
            setProjection();
        } catch (Exception error) {
            Logger.trace(error);
        }
    }

    private void setProjection() {

        // orientation: 1 = landscape, 0 = portrait
        int size, orientation;
        Size buffer = game().canvas().buffer();

        // A 1920x1080 buffer is landscape, so orientation 1 and size = width = 1280.
        if (auto) {
            if (buffer.width > buffer.height) {
                orientation = 1;
                size = width;
            } else {
                orientation = 0;
                size = height;
            }
        } else {
            orientation = vertical ? 0 : 1;
            size = vertical ? height : width;
        }

        if (fixedProjection == null) {
            fixedProjection = new FixedOrthographicProjection(buffer, size, orientation);
        } else {
            fixedProjection.reset(buffer, size, orientation);
        }

        // A factor below 1 means the projected height exceeds the design height, so the projection
        // is rebuilt with the width scaled by it. With a projected height of 900, 720 / 900 gives
        // 0.8 and a size of 1024.
        if (orientation == 1) {
            float factor = height / fixedProjection.height;
            if (factor < 1) {
                fixedProjection.reset(buffer, (int) (width * factor), 1);
            }
        } else {
            float factor = width / fixedProjection.width;
            if (factor < 1) {
                fixedProjection.reset(buffer, (int) (height * factor), 0);
            }
        }

        // With a projected width of 1024 against a width of 1280, limits.x is 128.
        limits.x = Math.abs(fixedProjection.width - width) * 0.5f;
        limits.y = Math.abs(height - fixedProjection.height) * 0.5f;

        Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());
    }

    @Override
    public void step(float delta) {
        // The camera moves opposite to the pointer's motion, then is clamped so it never leaves
        // the range set in setProjection.
        camera.transform().p.x = MathUtils.clamp(camera.transform().p.x - drag.x * delta, -limits.x, limits.x);
        camera.transform().p.y = MathUtils.clamp(camera.transform().p.y - drag.y * delta, -limits.y, limits.y);
        camera.multiplyMatrix();

        Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());

        // For any delta under 100 this shrinks drag, so only fresh move events keep the camera
        // moving.
        drag.mul(delta * 0.01f);
    }

    @Override
    public void onDestroyed() {
        fixedProjection = null;
        screen().removePointerListener(this);
    }

    @Override
    public void draw(Shaper shaper, float[] matrix, SceneNode node) {
        // Debug outline of the design area, centred on the node; yellow for this component's own
        // node and red otherwise.
        float x = node().globalTransform().p.x;
        float y = node().globalTransform().p.y;

        if (node == node()) {
            shaper.color(255, 255, 0, 0.3f);
        } else {
            shaper.color(255, 0, 0, 0.3f);
        }

        shaper.borderedRectMiddle(x - width * 0.5f, y - height * 0.5f, width, height);

        shaper.draw(matrix);
    }

    @Override
    public boolean onPointerDown(Pointer pointer) {
        // Returns the previous state, so the first pointer down is not consumed but another down
        // during a drag is.
        boolean ret = dragging;
        dragging = true;
        last.to(pointer);
        return ret;
    }

    @Override
    public boolean onPointerMove(Pointer pointer) {
        if (dragging) {
            // drag becomes pointer minus last, the motion since the previous event.
            drag.to(pointer);
            drag.sub(last);
            last.to(pointer);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerUp(Pointer pointer) {
        // Only reports the release as handled if a drag was in progress.
        if (dragging) {
            dragging = false;
            return true;
        }
        return false;
    }
}
