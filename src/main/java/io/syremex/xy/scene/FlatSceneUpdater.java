package io.syremex.xy.scene;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;

public final class FlatSceneUpdater implements SceneUpdater {

	private final Scene scene;

	private final SceneNode root;
	private SceneNode parent, lastParent;
	private float opacity;

	/// VARIABLE VALUES STORAGE
	private float delta;
	private double alpha;

	/** Used to batch the nodes rendering. */
	private SceneRender render;

	/** Package-private constructor; instances are created by the Scene. */
	FlatSceneUpdater(Scene scene) {
		this.scene = scene;
		root = scene.root();
		render = scene.render();
		opacity = 1;
		parent = lastParent = root;
	}

	/** @param render The SceneRender to be set. */
	@Override public final void setRender(SceneRender render) {
		this.render = render;
	}

	/** Updates the scene nodes and draws them. This routine is based on SceneNode's global and local transformation and Opacity.
	 * @param delta The time span between the current frame and the last frame in seconds. */
	@Override public final void next(float delta, double alpha) {
		this.delta = delta;
		this.alpha = alpha;

		render.clear();
		lastParent = root;
		for (int i = 0, length = scene.activeList.size; i < length; ++i) {
			SceneNode child = (SceneNode) scene.activeList.list[i];
			parent = child.parent;
			// Opacity is accumulated per parent; it resets to 1 whenever the active list moves to
			// a node with a different parent, so consecutive siblings must share their parent for
			// propagation to work.
			if (lastParent.uuidHash != parent.uuidHash) {
				lastParent = parent;
				opacity = 1;
			}
			update(child);
		}
		render.sort();
		render.set();
	}

	/** Updates a node of the scene graph.
	 * @param node The node to update. */
	private void update(SceneNode node) {
		if (node.shouldInterpolate) {
			node.interpolate(alpha);
		}
		if (node.sprite != null) { // Node has a sprite which can be drawn or animated.
			if (node.sprite.drawable()) {
				node.sprite.animate(delta);
				calculateAndDraw(node, parent.global);
				if (node.component != null) node.component.step(delta);
			} else {
				// A non-drawable sprite with children still scales the accumulated opacity, e.g.
				// alpha 0.5 under a running 0.8 gives 0.4 for later siblings' descendants.
				if (node.children != null && node.sprite.propagate()) opacity = node.sprite.color.a * opacity;
				if (node.component != null) node.component.step(delta);
				transform(node, parent.global, node.local, node.global);
			}
		} else {
			transform(node, parent.global, node.local, node.global);
			if (node.component != null) node.component.step(delta);
		}
	}

	/** Orders the send of the vertices of the node Quad.
	 * @param node The SceneNode.
	 * @param parentGlobal The parent global transform. */
	private void calculateAndDraw(SceneNode node, Transform parentGlobal) {
		node.sprite.opacity = node.sprite.color.a;

		// With propagation, the sprite's opacity is multiplied by the running value and that
		// product becomes the new running value.
		if (node.sprite.propagate) opacity = node.sprite.opacity *= opacity;
		node.sprite.quadTransform.to(node.local);
		node.sprite.quadTransform.add(node.sprite.transform);

		// The quad transform combines the node's local with the sprite's own offset before going
		// through the parent transform, separately from the node's global.
		transform(node, parentGlobal, node.sprite.quadTransform, node.sprite.quadTransform);
		transform(node, parentGlobal, node.local, node.global);

		// Sends the quad to render if it is visible.
		if (node.sprite.opacity > 0) render.addNode(node);
	}

	/** Calculates the Transform of a SceneNode.
	 * @param node The child node that needs its transform updated.
	 * @param parentGlobal The global transform of its parent SceneNode.
	 * @param src The local transform to be added.
	 * @param global The global transform calculated from parent global and local transforms, and to be set into the SceneNode. */
	@Override public final void transform(SceneNode node, Transform parentGlobal, Transform src, Transform global) {
		global.to(src);
		// Only calculate the rotation and position if the node has no physics body.
		if (node.body == null) {
			// Add the parent global rotation.
			if (parentGlobal.a != 0) global.p.rotate(parentGlobal.r.x, parentGlobal.r.y);
			// Add the parent global position.
			global.p.to(parentGlobal.p.x + global.p.x, parentGlobal.p.y + global.p.y);
			// Modify the global rotation.
			global.a = parentGlobal.a + global.a;
		}
		// Updates the rotation vector from the angle.
		if (global.a != 0) {
			global.r.x = MathUtils.cos(global.a);
			global.r.y = MathUtils.sin(global.a);
		} else {
			global.r.x = 1;
			global.r.y = 0;
		}
	}

	/** Calculates the Transform rotation of a SceneNode with more precision.
	 * @param node The child node that needs its transform updated.
	 * @param parentTransform The global transform of its parent SceneNode.
	 * @param localTransform The local transform to be added.
	 * @param globalTransform The global transform calculated from parent global and local transforms, and to be set into the SceneNode. */
	@Override public final void preciseTransform(SceneNode node, Transform parentTransform, Transform localTransform, Transform globalTransform) {
		// Calculates the global values of the node.
		globalTransform.to(localTransform);
		if (node.body == null) {
			// Add the parent global rotation.
			if (parentTransform.r.x != 1 || parentTransform.r.y != 0) globalTransform.p.rotate(parentTransform.r.x, parentTransform.r.y);
			// Add the parent global position.
			globalTransform.p.to(parentTransform.p.x + globalTransform.p.x, parentTransform.p.y + globalTransform.p.y);
			// Modify the global rotation.
			globalTransform.a = parentTransform.a + globalTransform.a;
		}
		// Updates the rotation vector from the angle.
		if (globalTransform.a != 0) {
			// Uses double-precision Math instead of MathUtils, then narrows to float.
			globalTransform.r.x = (float) Math.cos(globalTransform.a);
			globalTransform.r.y = (float) Math.sin(globalTransform.a);
		} else {
			globalTransform.r.x = 1;
			globalTransform.r.y = 0;
		}
	}
}
