package io.syremex.xy.scene.component;

/**
 * The scene's main component. The scene registers it when it is created and keeps it across
 * Scene.reload(), which rebuilds the rest of the tree.
 */
public interface SceneMainClass extends OnSceneReadyListener {

	/** Called by Scene.reload() after the tree is rebuilt, before it is initialised. */
	void onSceneReloadInit();

	/** Called by Scene.reload() once the rebuilt tree is initialised. */
	void onSceneReloadReady();

	/** Not called by the engine; main classes call it on each other after a reload. */
	default void onSceneReloaded() {}
}
