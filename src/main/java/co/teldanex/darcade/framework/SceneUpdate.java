/*
 * Walks a scene tree recursively, computing each node's global transform from its parent's and
 * multiplying sprite opacity down the tree. The public update takes the root's own global
 * transform as given. Each child is routed by whether it has a sprite and whether that sprite is
 * drawable, and every route recurses into the children with the node's freshly computed global
 * transform. Opacity resets to 1 below a node without a sprite.
 */
package co.teldanex.darcade.framework;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;

public final class SceneUpdate {

	public final void update(SceneNode sceneNode) {
		if (sceneNode.shouldCleanRemoved()) {
			sceneNode.cleanRemoved();
		}
		if (!sceneNode.hasChildren())
			return;
		Transform parentTransform = sceneNode.globalTransform();
		for (final SceneNode n : sceneNode.children()) {
			update(n, parentTransform, 1f);
		}
	}

	private void update(SceneNode sceneNode, Transform parentTransform, float opacity) {
		if (sceneNode.shouldCleanRemoved()) {
			sceneNode.cleanRemoved();
		}
		if (sceneNode.hasSprite()) {
			if (sceneNode.sprite().drawable()) {
				updateDrawable(sceneNode, parentTransform, opacity);
			} else {
				updateNoDrawable(sceneNode, parentTransform, opacity);
			}
		} else {
			updateNoSprite(sceneNode, parentTransform);
		}
	}

	private void updateDrawable(SceneNode sceneNode, Transform parentTransform, float opacity) {
		opacity = calculateAndDraw(sceneNode, parentTransform, opacity);
		if (sceneNode.children() != null) {
			Transform localTransform = sceneNode.globalTransform();
			for (final SceneNode n : sceneNode.children()) {
				update(n, localTransform, opacity);
			}
		}
	}
	
	/**
	 * A non-drawable sprite passes its alpha on only when it propagates. When such a node has no
	 * children, its global transform is not recomputed at all.
	 */
	private void updateNoDrawable(SceneNode sceneNode, Transform parentTransform, float opacity) {
		if (sceneNode.children() != null) {
			if (sceneNode.sprite().propagate()) {
				opacity *= sceneNode.sprite().color.a;
			}
			transform(sceneNode, parentTransform, sceneNode.localTransform(), sceneNode.globalTransform());
			Transform localTransform = sceneNode.globalTransform();
			for (final SceneNode n : sceneNode.children()) {
				update(n, localTransform, opacity);
			}
		}
	}

	private void updateNoSprite(SceneNode sceneNode, Transform parentTransform) {
		transform(sceneNode, parentTransform, sceneNode.localTransform(), sceneNode.globalTransform());
		if (sceneNode.children() == null)
			return;
		Transform localTransform = sceneNode.globalTransform();
		for (final SceneNode n : sceneNode.children()) {
			update(n, localTransform, 1f);
		}
	}

	/**
	 * Stores the sprite's alpha as its opacity, or with propagation the product with the inherited
	 * value, so 0.5 inherited times alpha 0.8 gives 0.4. The quad transform is the local transform
	 * plus the sprite's own transform, placed under the parent before the node's global transform
	 * is updated. The returned opacity feeds the children.
	 */
	private float calculateAndDraw(SceneNode sceneNode, Transform parentTransform, float opacity) {
		sceneNode.sprite().opacity = sceneNode.sprite().color.a;
		if (sceneNode.sprite().propagate()) {
			SceneNodeSprite sprite = sceneNode.sprite();
			opacity *= sprite.opacity;
			sprite.opacity = opacity;
		}

		sceneNode.sprite().quadTransform.to(sceneNode.localTransform());
		sceneNode.sprite().quadTransform.add(sceneNode.sprite().transform);
		transform(sceneNode, parentTransform, sceneNode.sprite().quadTransform, sceneNode.sprite().quadTransform);
		transform(sceneNode, parentTransform, sceneNode.localTransform(), sceneNode.globalTransform());

		return opacity;
	}

	/**
	 * Same composition as transform, but with cos and sin taken from MathUtils.
	 */
	final void preciseTransform(SceneNode sceneNode, Transform parentTransform, Transform localTransform,
			Transform globalTransform) {
		globalTransform.to(localTransform);
		if (!sceneNode.hasBody()) {
			// Rotation is skipped only when the parent rotation is the identity (x = 1, y = 0).
			if (parentTransform.r.x != 1 || parentTransform.r.y != 0) {
				globalTransform.p.rotate(parentTransform.r.x, parentTransform.r.y);
			}
			globalTransform.p.to(parentTransform.p.x + globalTransform.p.x, parentTransform.p.y + globalTransform.p.y);
			globalTransform.a = parentTransform.a + globalTransform.a;
		}
		if (globalTransform.a != 0) {
			globalTransform.r.x = MathUtils.cos(globalTransform.a);
			globalTransform.r.y = MathUtils.sin(globalTransform.a);
		} else {
			globalTransform.r.x = 1;
			globalTransform.r.y = 0;
		}
	}

	/**
	 * Nodes with a physics body keep their local position and angle as global, and only their
	 * rotation vector is refreshed. Other nodes have their position rotated by the parent's
	 * rotation vector and offset by the parent's position, and their angle added. For example, a
	 * parent at (10, 0) with angle pi/2 maps local (2, 0) to (10, 2).
	 */
	final void transform(SceneNode sceneNode, Transform parentTransform, Transform localTransform,
			Transform globalTransform) {
		globalTransform.to(localTransform);
		if (!sceneNode.hasBody()) {
			if (parentTransform.r.x != 1 || parentTransform.r.y != 0) {
				globalTransform.p.rotate(parentTransform.r.x, parentTransform.r.y);
			}
			globalTransform.p.to(parentTransform.p.x + globalTransform.p.x, parentTransform.p.y + globalTransform.p.y);
			globalTransform.a = parentTransform.a + globalTransform.a;
		}
		if (globalTransform.a != 0) {
			globalTransform.r.x = (float) Math.cos(globalTransform.a);
			globalTransform.r.y = (float) Math.sin(globalTransform.a);
		} else {
			globalTransform.r.x = 1;
			globalTransform.r.y = 0;
		}
	}
}
