/*
 * Pressable sprite button. It listens to screen pointer events while in the scene and tracks
 * whether a press began on its sprite. It shows region 1 while pressed and region 0 otherwise,
 * then runs press and release handlers. By default the release runs the inherited performAction;
 * runOnPress also binds it to the press, and onPress or onRelease replace either handler.
 */
package co.teldanex.syremex;

import co.teldanex.darcade.components.triggers.ActionTrigger;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;

public class XButton extends ActionTrigger implements PointerListener {

	// params
	public boolean changeRegion = true;
	public boolean runOnPress = false;
	public boolean runOnRelease = true;

	// state
	private boolean down = false;
	private Runnable onPress;
	private Runnable onRelease;

	@Override
	public void onSceneReady() {
		super.onSceneReady();
		screen().addPointerListener(this);

		if (runOnPress) {
			// Assigned here, so a handler set through onPress or onRelease before the scene is
			// ready is overwritten when its flag is true.
			onPress = this::performAction;
		}

		if (runOnRelease) {
			onRelease = this::performAction;
		}
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		screen().removePointerListener(this);
	}

	public void firePressEvent() {
		if (onPress != null) {
			onPress.run();
		}
	}

	public void fireReleaseEvent() {
		if (onRelease != null) {
			onRelease.run();
		}
	}

	public void release(boolean run) {
		// Resets the sprite even when changeRegion is false.
		node().sprite().setRegion(0);
		down = false;
		if (run) {
			fireReleaseEvent();
		}
	}

	public void onPress(Runnable onPress) {
		this.onPress = onPress;
	}

	public void onRelease(Runnable onRelease) {
		this.onRelease = onRelease;
	}

	@Override
	public void onSceneReset() {
		super.onSceneReset();
		release(false);
	}

	@Override
	public boolean onPointerDown(Pointer pointer) {
		if (!down) {
			if (node().isDisabled()) {
				return false;
			}

			// Only a press that starts on the sprite arms the button and claims the event.
			if (node().sprite().inside(pointer, node().globalTransform())) {
				down = true;

				if (changeRegion && node().sprite().animator().animation().frames > 1) {
					node().sprite().setRegion(1);
				}

				firePressEvent();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onPointerMove(Pointer pointer) {
		if (down) {
			if (node().sprite().inside(pointer, node().globalTransform())) {
				if (changeRegion && node().sprite().animator().animation().frames > 1) {
					node().sprite().setRegion(1);
				}
			} else {
				if (changeRegion) {
					node().sprite().setRegion(0);
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean onPointerUp(Pointer pointer) {
		// Releasing outside the sprite cancels the press: down is cleared without running the
		// release handler.
		if (down && node().sprite().inside(pointer, node().globalTransform())) {
			if (changeRegion) {
				node().sprite().setRegion(0);
			}

			fireReleaseEvent();
			down = false;
			return true;
		}

		down = false;
		return false;
	}

}
