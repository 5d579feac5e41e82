package io.syremex.xy.scene;

import io.syremex.math.geometry.Transform;

/**
 * FlatSceneUpdater's per-node work on a recursive walk of the tree from the root's children,
 * skipping disabled subtrees, so it needs no active list (the editor fills none). Opacity passes
 * from a propagating sprite to its children; a node without a sprite starts its children at 1.
 */
public final class TreeSceneUpdater implements SceneUpdater {

	private final Scene scene;
	/** Does the transforms, which are the same on both walks. */
	private final FlatSceneUpdater flat;

	/// VARIABLE VALUES STORAGE
	private float delta;
	/**
	 * Interpolation factor passed to nodes that interpolate their pose.
	 */
	private double alpha;

	/** Used to batch the nodes rendering. */
	private SceneRender render;

	/** Package-private constructor; instances are created by the Scene. */
	TreeSceneUpdater(Scene scene) {
		this.scene = scene;
		flat = new FlatSceneUpdater(scene);
		render = scene.render();
	}

	/** @param render The SceneRender to be set. */
	@Override public final void setRender(SceneRender render) {
		this.render = render;
	}

	/** Updates the scene nodes and draws them.
	 * @param delta The time span between the current frame and the last frame in seconds. */
	@Override public final void next(float delta, double alpha) {
		this.delta = delta;
		this.alpha = alpha;

		// The render is cleared, filled during the walk, then sorted and set; skipping clear would
		// draw last frame's nodes again.
		render.clear();
		updateChildren(scene.root(), 1);
		render.sort();
		render.set();
	}

	/** Children added during the walk are updated in the same frame. */
	private void updateChildren(SceneNode node, float opacity) {
		// size is read on every pass, so children appended during the walk are visited this frame.
		for (int i = 0; node.children != null && i < node.children.size; i++) {
			update(node.children.get(i), node.global, opacity);
		}
	}

	/** Updates a node of the scene graph, then its children.
	 * @param node The node to update.
	 * @param parentGlobal The parent's global transform.
	 * @param opacity The opacity inherited from the ancestors. */
	private void update(SceneNode node, Transform parentGlobal, float opacity) {
		// A disabled node skips its whole subtree, so nothing below it is transformed, stepped or
		// drawn.
		if (node.isDisabled) return;
		if (node.shouldInterpolate) {
			node.interpolate(alpha);
		}
		// The step order differs by branch: a drawable sprite transforms before step, a
		// non-drawable one steps before its transform, and a node without a sprite transforms
		// first.
		if (node.sprite != null) { // Node has a sprite which can be drawn or animated.
			if (node.sprite.drawable()) {
				node.sprite.animate(delta);
				opacity = calculateAndDraw(node, parentGlobal, opacity);
				if (node.component != null) node.component.step(delta);
			} else {
				// A non-drawable sprite still scales the opacity its children inherit.
				if (node.sprite.propagate()) opacity = node.sprite.color.a * opacity;
				if (node.component != null) node.component.step(delta);
				transform(node, parentGlobal, node.local, node.global);
			}
		} else {
			transform(node, parentGlobal, node.local, node.global);
			if (node.component != null) node.component.step(delta);
			// Without a sprite, the children start from full opacity and ignore the ancestors'
			// opacity.
			opacity = 1;
		}
		updateChildren(node, opacity);
	}

	/** Orders the send of the vertices of the node Quad.
	 * @param node The SceneNode.
	 * @param parentGlobal The parent global transform.
	 * @return The opacity the children inherit. */
	private float calculateAndDraw(SceneNode node, Transform parentGlobal, float opacity) {
		// Reset from color.a every frame, so the inherited factor is applied once rather than
		// compounding across frames.
		node.sprite.opacity = node.sprite.color.a;

		// With propagation, the sprite's opacity is multiplied by the inherited value and that
		// product passes to the children.
		if (node.sprite.propagate) opacity = node.sprite.opacity *= opacity;
		node.sprite.quadTransform.to(node.local);
		node.sprite.quadTransform.add(node.sprite.transform);

		// The quad transform combines the node's local with the sprite's own offset before going
		// through the parent transform, separately from the node's global.
		transform(node, parentGlobal, node.sprite.quadTransform, node.sprite.quadTransform);
		transform(node, parentGlobal, node.local, node.global);

		// Sends the quad to render if it is visible.
		if (node.sprite.opacity > 0) render.addNode(node);
		return opacity;
	}

	/** The same as FlatSceneUpdater's. */
	@Override public final void transform(SceneNode node, Transform parentGlobal, Transform src, Transform global) {
		flat.transform(node, parentGlobal, src, global);
	}

	/** The same as FlatSceneUpdater's. */
	@Override public final void preciseTransform(SceneNode node, Transform parentTransform, Transform localTransform, Transform globalTransform) {
		flat.preciseTransform(node, parentTransform, localTransform, globalTransform);
	}
}
