/*
 * Keeps child nodes pinned to a 3x3 grid of anchor points centred on the node and spanning width
 * by height. Each child is bound once to its nearest anchor plus an offset, and calculate moves
 * children back to anchor plus offset. Bindings share the Vector objects that setAnchors rewrites
 * in place, so resizing the grid and calling calculate carries the children along. It also aims an
 * orthographic camera at the node to feed the scene matrix, and draws the grid as a guide.
 */
package co.teldanex.darcade.components.gui;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.utils.OrthoCamera;

public class CanvasSnapGrid extends ComponentAdapter implements OnScreenSizeChangeListener {

	public float width = 640;
	public float height = 360;
	public boolean adjustToViewport = false;

	private Array<Vector> anchors;

	/**
	 * Null until onInit finds a child, and again after destruction; the child callbacks and
	 * onScreenSizeChange skip their work while it is null.
	 */
	private Map<SceneNode, NodeParentAnchor> localAnchors;

	private OrthoCamera camera;

	/**
	 * Binding of one child: a shared element of anchors, and the child's position minus that
	 * anchor at the moment it was bound.
	 */
	private static final class NodeParentAnchor {

		final Vector	anchor;
		final Vector	offset;

		NodeParentAnchor(final Vector anchor, final Vector offset) {
			this.anchor = anchor;
			this.offset = offset;
		}
	}

	@Override
	public void onInit() {
		setProjection();
		if (!node().hasChildren()) {
			return;
		}

		localAnchors = new Map<>(node().children().size());
		setAnchors();

		for (SceneNode child: node().children()) {
			onChildAdded(child);
		}
		calculate();

		// Children are bound against the width-by-height grid before it is resized to the camera,
		// so they keep their offsets from the anchors of the authored layout.
		if (adjustToViewport) {
			width = camera.width;
			height = camera.height;

			setAnchors();
			calculate();
		}
	}

	@Override
	public void onSceneChange() {
		setAnchors();
	}

	@Override
	public void onScreenSizeChange(final int screenWidth, final int screenHeight) {
		setCamera(screenWidth, screenHeight);
		if (!adjustToViewport) {
			return;
		}

		width = screenWidth;
		height = screenHeight;

		if (!node().hasChildren() || localAnchors == null) {
			return;
		}
		setAnchors();
		calculate();
	}

	private void setProjection() {
		Size size = screen().canvas().size();
		camera = new OrthoCamera(0f, 0f, size.width, size.height);
		setCamera(size.width, size.height);
	}

	/**
	 * Places the camera at the node's local position with the given size and copies its matrix
	 * into the scene matrix, replacing the scene's projection.
	 */
	private void setCamera(final int screenWidth, final int screenHeight) {
		camera.set(node().position().x, node().position().y, screenWidth, screenHeight);
		camera.set();
		Matrix.copy(camera.matrix(), scene().matrix());
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		anchors = null;
		localAnchors = null;
	}

	@Override
	public void onChildAdded(final SceneNode node) {
		if (localAnchors != null && localAnchors.get(node) == null) {
			final Vector anchor = findCloserAnchor(node.position());
			Vector offset = new Vector(node.position());
			offset.sub(anchor);
			NodeParentAnchor nodeReference = new NodeParentAnchor(anchor, offset);
			localAnchors.put(node, nodeReference);
		}
	}

	@Override
	public void onChildRemoved(final SceneNode node) {
		if (localAnchors != null) {
			localAnchors.remove(node);
		}
	}

	@Override
	public void draw(final Shaper shaper, final float[] projection, final SceneNode currentNode) {
		final float parentX = node().globalTransform().p.x;
		final float parentY = node().globalTransform().p.y;

		// Until setAnchors has run, only a magenta rectangle of the grid size is drawn.
		if (anchors == null) {
			shaper.color(255, 0, 255, 0.5f);
			shaper.borderedRectInside(parentX - width * 0.5f, parentY - height * 0.5f, width, height);
			shaper.draw(projection);
			return;
		}

		if (currentNode == node()) {
			shaper.color(255, 255, 0, 0.3f);
		} else {
			shaper.color(255, 0, 0, 0.3f);
		}

		// outer border of the grid
		Vector t = anchors.get(0);
		// Indexes run 3 * row + column from the bottom-left, so 0, 6, 8 and 2 are the bottom-left,
		// top-left, top-right and bottom-right corners; every point is shifted by the node's
		// global position.
		Vector c = anchors.get(6);
		shaper.line(t.x + parentX, t.y + parentY, c.x + parentX, c.y + parentY);
		t = c;
		c = anchors.get(8);
		shaper.line(t.x + parentX, t.y + parentY, c.x + parentX, c.y + parentY);
		t = c;
		c = anchors.get(2);
		shaper.line(t.x + parentX, t.y + parentY, c.x + parentX, c.y + parentY);
		t = c;
		c = anchors.get(0);
		shaper.line(t.x + parentX, t.y + parentY, c.x + parentX, c.y + parentY);
		// center cross
		t = anchors.get(1);
		c = anchors.get(7);
		shaper.line(t.x + parentX, t.y + parentY, c.x + parentX, c.y + parentY);
		t = anchors.get(3);
		c = anchors.get(5);
		shaper.line(t.x + parentX, t.y + parentY, c.x + parentX, c.y + parentY);

		if (currentNode == node()) {
			shaper.color(255, 200, 0, 0.4f);
		} else {
			shaper.color(255, 0, 0, 0.4f);
		}
		for (Vector anchor: anchors) {
			shaper.circle(anchor.x + parentX, anchor.y + parentY, 5f);
		}

		shaper.draw(projection);
	}

	/**
	 * A child with no binding is bound where it stands, so it does not move; only children that
	 * were already bound are moved. Requires localAnchors and anchors to exist.
	 */
	private void calculate() {
		for (SceneNode childNode: node().children()) {
			final NodeParentAnchor nodeReference = localAnchors.get(childNode);
			if (nodeReference == null) {
				final Vector anchor = findCloserAnchor(childNode.position());
				Vector offset = new Vector(childNode.position());
				offset.sub(anchor);
				NodeParentAnchor r = new NodeParentAnchor(anchor, offset);
				localAnchors.put(childNode, r);
				childNode.position().to(r.anchor);
				childNode.position().add(r.offset);
			} else {
				childNode.position().to(nodeReference.anchor);
				childNode.position().add(nodeReference.offset);
			}
		}
	}

	private void setAnchors() {
		if (anchors == null) {
			anchors = new Array<Vector>(9);
			final int s = anchors.capacity();
			for (int i = 0; i < s; i++) {
				anchors.add(new Vector());
			}
		}

		// A grid with no positive extent keeps the previous anchor coordinates, which are zeros on
		// the first call.
		if (width + height <= 0) {
			return;
		}

		// With 640 by 360, x takes -320, 0 and 320 and y takes -180, 0 and 180, so anchor 4 is the
		// node centre.
		final float leftM = -width * 0.5f;
		final float bottomM = -height * 0.5f;

		int index = 0;
		final float ww = width * 0.5f;
		final float hh = height * 0.5f;

		float w;
		float h = bottomM;

		// 3x3 grid, row by row from the bottom-left corner
		for (int i = 0; i < 3; i++) {
			w = leftM;
			for (int j = 0; j < 3; j++) {
				anchors.get(index++).to(w, h);
				w += ww;
			}
			h += hh;
		}

	}

	/**
	 * The strict comparison gives ties to the lower index. Example: a child at (300, 170) on the
	 * 640 by 360 grid picks (320, 180) with offset (-20, -10); widening to 800 moves that anchor
	 * to (400, 180), and calculate then puts the child at (380, 170).
	 */
	private Vector findCloserAnchor(final Vector v) {
		float d, dd;
		Vector anchor = null;
		dd = Float.MAX_VALUE;
		for (Vector a: anchors) {
			d = a.distance(v);
			if (d < dd) {
				dd = d;
				anchor = a;
			}
		}
		return anchor;
	}
}
