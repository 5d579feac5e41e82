package io.syremex.xy.scene.components;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;

/**
 * A sprite button: a press on the node's sprite shows frame 1 (when the animation has one) and
 * runs the press callback; lifting the pointer on the sprite shows frame 0 and runs the release
 * callback. Lifting it elsewhere releases without the callback.
 */
public class Button extends ComponentAdapter implements PointerListener, OnSceneReadyListener, OnSceneResetListener {

	/**
	 * Only one pointer holds the button; another press while down is ignored.
	 */
	private boolean down;
	private Runnable onPress;
	private Runnable onRelease;

	public Button() {}

	@Override
	public void onInit() {}

	@Override
	public void onSceneReady() {
		// Registered at scene ready and not in onInit, and removed in onDestroyed.
		screen().addPointerListener(this);
	}

	@Override
	public void onDestroyed() {
		screen().removePointerListener(this);
	}

	@Override
	public void onSceneReset() {
		// Clears a held state without running the release callback.
		release(false);
	}

	public void onPress(Runnable onPress) {
		this.onPress = onPress;
	}

	public void onRelease(Runnable onRelease) {
		this.onRelease = onRelease;
	}

	/** Shows frame 0 and clears the held state; runs the release callback if run is true. */
	public void release(boolean run) {
		// Frame 0 is shown even when the animation has no pressed frame.
		node().sprite().setRegion(0);
		down = false;
		if (run && onRelease != null) onRelease.run();
	}

	@Override
	public boolean onPointerDown(Pointer pointer) {
		// A disabled node takes no presses, and the pointer goes on to other listeners.
		if (down || node().isDisabled()) return false;

		SceneNodeSprite sprite = node().sprite();
		if (!sprite.inside(pointer, node().globalTransform())) return false;

		down = true;
		if (hasPressedFrame(sprite)) sprite.setRegion(1);
		if (onPress != null) onPress.run();
		return true;
	}

	/** Shows frame 1 while a held pointer is on the sprite and frame 0 while it is off. */
	@Override
	public boolean onPointerMove(Pointer pointer) {
		if (!down) return false;

		SceneNodeSprite sprite = node().sprite();
		// Moving off the sprite shows frame 0 but keeps the hold, so moving back shows frame 1
		// again.
		if (!sprite.inside(pointer, node().globalTransform())) sprite.setRegion(0);
		else if (hasPressedFrame(sprite)) sprite.setRegion(1);
		return true;
	}

	@Override
	public boolean onPointerUp(Pointer pointer) {
		if (!down) return false;

		// The hold and the frame are cleared before the inside check, so a lift outside still
		// releases but returns false.
		down = false;
		SceneNodeSprite sprite = node().sprite();
		sprite.setRegion(0);
		if (!sprite.inside(pointer, node().globalTransform())) return false;

		if (onRelease != null) onRelease.run();
		return true;
	}

	private static boolean hasPressedFrame(SceneNodeSprite sprite) {
		// Frame 1 is used only when the animation has at least two frames.
		return sprite.animator() != null && sprite.animator().animation().frames > 1;
	}
}
