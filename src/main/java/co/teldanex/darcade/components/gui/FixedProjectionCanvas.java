/*
 * Keeps a node's children pinned to a 3x3 grid of anchor points on a canvas whose size follows a
 * fixed orthographic projection. onInit binds each child to the anchor nearest its position at the
 * design size, together with its offset from that anchor. Later, onScreenSizeChange resizes the
 * canvas to the projection, setAnchors moves the grid and calculate places each child at anchor
 * plus offset. Each binding holds a reference to the vector in the anchors array, so when
 * setAnchors updates those vectors in place, every child bound to them follows. draw renders the
 * canvas outline, grid lines and anchor dots for debugging.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.framework.FixedOrthographicProjection;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class FixedProjectionCanvas extends ComponentAdapter implements OnScreenSizeChangeListener {

    private FixedOrthographicProjection projection;
    /**
     * Nine vectors in row-major order: index = row * 3 + column, with row 0 at -canvasHeight / 2
     * and column 0 at -canvasWidth / 2, so index 4 is the centre.
     */
    private Array<Vector> anchors;
    /**
     * Binding of each child to its anchor and offset; it is null when the node had no children at
     * init, which disables the child hooks.
     */
    private Map<SceneNode, NodeParentAnchor> localAnchors;

    /**
     * Current canvas size: the design size during init and scene changes, and the projection size
     * after a screen size change.
     */
    private int canvasWidth;
    private int canvasHeight;

    public int width = 1280;
    public int height = 720;
    public boolean vertical = true;

    @Override
    public void onInit() {

        setProjection();

        if (!node().hasChildren()) {
            return;
        }

        localAnchors = new Map<>(node().children().size());

        // Anchors are first built from the design size, so children bind to the layout they were
        // placed in.
        canvasWidth = width;
        canvasHeight = height;
        setAnchors();

        for (SceneNode node : node().children()) {
            onChildAdded(node);
        }

        // With anchors unchanged, anchor plus offset gives each child its original position back.
        calculate();

        setAnchors();
        calculate();

        // Applies the real buffer size at once, moving anchors and children to fit it.
        onScreenSizeChange(game().canvas().buffer().width, game().canvas().buffer().height);
    }

    @Override
    public void onSceneChange() {

        // Returns the grid to the design size; child positions are not recalculated here.
        canvasWidth = width;
        canvasHeight = height;
        setAnchors();
    }

    @Override
    public void onScreenSizeChange(int width, int height) {

        setProjection();

        // For example, a projection of 1280x600 gives a 1280x600 canvas and moves the edge anchors
        // to ±640 and ±300.
        canvasWidth = (int) projection.width;
        canvasHeight = (int) projection.height;
        if (!node().hasChildren() || localAnchors == null) {
            return;
        }

        setAnchors();
        calculate();
    }

    private void setProjection() {

        // orientation: 0 = portrait, 1 = landscape
        if (projection == null) {
            // When vertical, the height is fixed with orientation 0 (portrait); otherwise the
            // width is fixed with orientation 1.
            projection = new FixedOrthographicProjection(screen().canvas().buffer(), vertical ? height : width, vertical ? 0 : 1);
        } else {
            projection.reset(screen().canvas().buffer(), vertical ? height : width, vertical ? 0 : 1);
        }

        // Writes the projection straight into the scene matrix, which this component does not
        // combine with any camera.
        projection.copy(scene().matrix());
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();

        projection = null;
        anchors = null;
        localAnchors = null;
    }

    @Override
    public void onChildAdded(SceneNode child) {
        // Children added before onInit are skipped here and bound by onInit itself.
        if (localAnchors == null) {
            return;
        }

        // An existing binding is kept, so adding the same child again does not rebind it.
        NodeParentAnchor anchor = localAnchors.get(child);
        if (anchor == null) {
            // On a 1280x720 canvas, a child at (600, 300) binds to anchor (640, 360) with offset
            // (-40, -60).
            Vector current = findCloserAnchor(child.position());
            Vector offset = new Vector(child.position());
            offset.sub(current);

            anchor = new NodeParentAnchor(current, offset);
            localAnchors.put(child, anchor);
        }
    }

    @Override
    public void onChildRemoved(SceneNode child) {
        if (localAnchors == null) {
            return;
        }

        localAnchors.remove(child);
    }

    @Override
    public void draw(Shaper shaper, float[] matrix, SceneNode node) {

        float x = node().globalTransform().p.x;
        float y = node().globalTransform().p.y;

        if (node == node()) {
            shaper.color(255, 255, 0, 0.3f);
        } else {
            shaper.color(255, 0, 0, 0.3f);
        }

        shaper.borderedRectMiddle(x - canvasWidth * 0.5f,
                y - canvasHeight * 0.5f,
                canvasWidth, canvasHeight);

        shaper.draw(matrix);

        // Before any anchors exist, only an extra magenta inner border is drawn.
        if (anchors == null) {
            shaper.color(255, 0, 255, 0.5f);
            shaper.borderedRectInside(x - canvasWidth * 0.5f,
                    y - canvasHeight * 0.5f,
                    canvasWidth, canvasHeight);

            shaper.draw(matrix);

            return;
        }

        if (node == node()) {
            shaper.color(255, 255, 0, 0.3f);
        } else {
            shaper.color(255, 0, 0, 0.3f);
        }

        // Traces the outer frame through anchors 0, 6, 8 and 2, then the centre cross from 1 to 7
        // and from 3 to 5.
        Vector a1 = anchors.get(0);
        Vector a3 = anchors.get(6);
        shaper.line(x + a1.x, y + a1.y, x + a3.x, y + a3.y);

        a1 = anchors.get(8);
        shaper.line(x + a3.x, y + a3.y, x + a1.x, y + a1.y);

        a3 = anchors.get(2);
        shaper.line(x + a1.x, y + a1.y, x + a3.x, y + a3.y);

        a1 = anchors.get(0);
        shaper.line(x + a3.x, y + a3.y, x + a1.x, y + a1.y);

        a1 = anchors.get(1);
        a3 = anchors.get(7);
        shaper.line(x + a1.x, y + a1.y, x + a3.x, y + a3.y);

        a1 = anchors.get(3);
        a3 = anchors.get(5);
        shaper.line(x + a1.x, y + a1.y, x + a3.x, y + a3.y);

        if (node == node()) {
            shaper.color(255, 200, 0, 0.6f);
        } else {
            shaper.color(255, 0, 0, 0.6f);
        }

        for (Vector anchor : anchors) {
            shaper.circle(x + anchor.x, y + anchor.y, shaper.thickness() * 4);
        }

        shaper.draw(matrix);
    }

    private void calculate() {
        NodeParentAnchor anchor;
        for (SceneNode node : node().children()) {
            anchor = localAnchors.get(node);
            // Children without a binding are bound here from their current position, the same way
            // as in onChildAdded.
            if (anchor == null) {
                Vector current = findCloserAnchor(node.position());
                Vector offset = new Vector(node.position());
                offset.sub(current);

                anchor = new NodeParentAnchor(current, offset);
                localAnchors.put(node, anchor);
            }

            // Position becomes anchor plus offset, so a child keeps its distance from its corner,
            // edge midpoint or centre.
            node.position().to(anchor.anchor);
            node.position().add(anchor.offset);
        }
    }

    private void setAnchors() {
        if (anchors == null) {
            // Nine slots are requested and filled with vectors once; later calls only move them,
            // which keeps the references held by the bindings valid.
            anchors = new Array<>(9);
            int capacity = anchors.capacity();
            for (int index = 0; index < capacity; index++) {
                anchors.add(new Vector());
            }
        }

        // A zero canvas leaves the anchors where they were, at the origin on first use.
        if (canvasWidth + canvasHeight <= 0) {
            return;
        }

        float startX = -canvasWidth * 0.5f;
        float endX = canvasWidth * 0.5f;
        float startY = -canvasHeight * 0.5f;
        float endY = canvasHeight * 0.5f;

        // 3x3 grid: corners, edge midpoints and center
        int index = 0;
        // Each step adds half the size, so for a width of 1280 the columns fall at -640, 0 and
        // 640.
        float fx = startX;
        float fy = startY;
        for (int i = 0; i < 3; ++i) {
            fx = startX;
            for (int j = 0; j < 3; ++j) {
                anchors.get(index).to(fx, fy);

                fx += endX;
                index++;
            }
            fy += endY;
        }
    }

    /**
     * Linear scan for the anchor nearest the position. The strict comparison keeps the first of
     * equally distant anchors, and the result is null only if anchors is empty.
     */
    private Vector findCloserAnchor(Vector position) {
        Vector ret = null;
        float distance, nearestDistance = Float.MAX_VALUE;

        for (Vector anchor : anchors) {
            distance = anchor.distance(position);
            if (distance < nearestDistance) {
                ret = anchor;
                nearestDistance = distance;
            }
        }

        return ret;
    }

    /**
     * Pairs a shared grid vector, not a copy, with the child's fixed offset from it.
     */
    private static final class NodeParentAnchor {

        final Vector anchor;
        final Vector offset;

        NodeParentAnchor(Vector anchor, Vector offset) {
            this.anchor = anchor;
            this.offset = offset;
        }
    }
}
