package io.syremex.xy.scene.component;

/**
 * Called on Scene.resize(); scene components receive it only once they are ready.
 */
public interface OnScreenSizeChangeListener {
	/**
	 * Receives the size that Scene.resize() was given.
	 */
	void onScreenSizeChange(int width, int height);
}
