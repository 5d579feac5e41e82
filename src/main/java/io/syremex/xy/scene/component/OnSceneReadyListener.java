package io.syremex.xy.scene.component;

/**
 * Called once the whole scene tree has been initialised, after every onInit and onReady.
 */
public interface OnSceneReadyListener {
	void onSceneReady();
}
