/*
 * Advances a scene each frame and computes node transforms; SceneScreen points it at a new render
 * with setRender whenever it replaces that render.
 */
package io.syremex.xy.scene;

import io.syremex.math.geometry.Transform;

public interface SceneUpdater {
	void next(float delta, double alpha);
	void setRender(SceneRender render);

	void transform(SceneNode node, Transform tmp, Transform parentTransform, Transform localTransform);
	void preciseTransform(SceneNode node, Transform tmp, Transform parentTransform, Transform localTransform);
}
