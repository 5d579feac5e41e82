/*
 * Gives the draw, step and lifecycle callbacks listed here empty bodies, so a subclass overrides
 * only the ones it needs.
 */
package io.syremex.xy.scene;

import io.syremex.graphics.drawing.Shaper;

public abstract class ComponentAdapter extends SceneNodeComponent {

	@Override
	public void draw(Shaper argShaper, float[] argColor, SceneNode argNode) {}

	@Override
	public void onDestroyed() {}

	@Override
	public void onSceneChange() {}

	@Override
	public void onDisabled() {}

	@Override
	public void onReady() {}

	@Override
	public void fixedStep() {}

	@Override
	public void onEnabled() {}

	@Override
	public void step(float argTimeStep) {}

}
