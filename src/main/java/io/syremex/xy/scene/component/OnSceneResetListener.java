package io.syremex.xy.scene.component;

/**
 * Called on Scene.reset() while the scene root is enabled.
 */
public interface OnSceneResetListener {
	void onSceneReset();
}
