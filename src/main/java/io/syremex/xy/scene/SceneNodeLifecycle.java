package io.syremex.xy.scene;

/**
 * Lifecycle callbacks shared by scene nodes and their components.
 */
public interface SceneNodeLifecycle {
	/**
	 * SceneNodeComponent documents the order: onInit parents first, onReady children first,
	 * onDestroyed last.
	 */
	void onInit();
	void onReady();
	void onEnabled();
	void onDisabled();
	void onDestroyed();
}
