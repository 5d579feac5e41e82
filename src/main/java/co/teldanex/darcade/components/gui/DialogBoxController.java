/*
 * Drives a DialogBox from a queue of settings. push shows a text at once when idle or queues it.
 * step starts the next text after the current reveal ends and its extra time runs out, and hides
 * the box when the queue is empty. Show and hide animations toggle the box node through their
 * start and finish listeners, and performAction hides the box.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.components.actions.Animate;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.log.Logger;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

import java.util.ArrayDeque;

public class DialogBoxController extends ComponentAdapterExtended implements ActionableComponent, OnSceneResetListener {

	private DialogBox dialogBox;

	private Animate showAnimation;

	private Animate hideAnimation;

	private ArrayDeque<SetDialogBox> queue;
	private boolean isHidden;
	public boolean startHidden = true;
	private boolean isActive;
	private float timeout;

	@Override
	public void onInit() {
		findByName(node(), "Dialog Box", e -> {
			getComponent(e, DialogBox.class, d -> {
				dialogBox = d;
				if (startHidden) {
					dialogBox.node().disable();
				}
			}, err -> {
				Logger.error(err);
			});
		}, e -> {
			Logger.error(e);
		});
		// Without a dialog box the component removes itself before the queue is created.
		if (dialogBox == null) {
			Logger.error(getClassName(), "No 'Dialog Box' child found.");
			node().removeFromScene();
			return;
		}
		queue = new ArrayDeque<SetDialogBox>(5);
	}

	@Override
	public void onReady() {
		findByName(node(), "Hide Animation", d -> {
			getComponent(d, Animate.class, a -> {
				hideAnimation = a;
				hideAnimation.animator().onFinishListener(() -> {
					dialogBox.node().disable();
				});
			} , err -> {
				Logger.error(err);
			});
		});
		findByName(node(), "Show Animation", s -> {
			getComponent(s, Animate.class, a -> {
				showAnimation = a;
				showAnimation.animator().onStartListener(() -> {
					dialogBox.node().enable();
				});
			} , err -> {
				Logger.error(err);
			});
		});

		if (hideAnimation == null || showAnimation == null) {
			node().removeFromScene();
			return;
		}
		// onSceneReset applies the starting visibility now that both animations exist.
		onSceneReset();
	}

	@Override
	public void onSceneReset() {
		isHidden = startHidden;
		isActive = false;
		queue.clear();
		showAnimation.stopAction();
		hideAnimation.stopAction();
		if (isHidden) {
			if (dialogBox.node().isEnabled()) {
				dialogBox.node().disable();
			}
		} else {
			if (dialogBox.node().isDisabled()) {
				dialogBox.node().enable();
			}
		}

	}

	@Override
	public void step(final float delta) {
		if (!isActive) {
			return;
		}

		// timeout is only counted down once the reveal has finished, so extraTime is a pause after
		// the last glyph; for example, 2 at 60 fps holds the text for 120.
		if (!dialogBox.isRunning() && (timeout -= delta) <= 0) {
			if (queue.isEmpty()) {
				isActive = false;
				hide();
			}
			else {
				SetDialogBox q = queue.removeFirst();
				timeout = q.extraTime * game().loop().fps();
				dialogBox.set(q);
			}
		}
	}

	/**
	 * <p>
	 * Shows the given text on the dialog box, or adds it to the queue when a text is already active.
	 * </p>
	 *
	 * @param text
	 *            the dialog box settings to show.
	 */
	public void push(final SetDialogBox text) {
		if (!isActive) {
			timeout = text.extraTime * game().loop().fps();
			dialogBox.set(text);
		} else {
			queue.addLast(text);
		}
		isActive = true;
		show();

	}

	public final void hide() {
		if (isHidden) {
			return;
		}

		hideAnimation.performAction();
		isHidden = true;
	}

	public final void show() {
		if (!isHidden) {
			return;
		}

		// The hide animation is stopped first so that a hide still in progress does not run
		// alongside the show.
		hideAnimation.stopAction();
		showAnimation.performAction();
		isHidden = false;
	}

	@Override
	public void stopAction() {

	}

	@Override
	public boolean performAction(final Object action) {
		// Any action hides the box; the queue and isActive are left as they are.
		hide();
		return true;
	}
}
