/*
 * Drives the in-game HUD. Once the scene is ready, it looks up named nodes and components: the
 * life pills, the dialog box and its controller, the timeout watch, the views counter and the rose
 * filling. It sends the dialog controller and the watch out on the event bus, and sends them again
 * whenever a matching request event arrives. It also forwards "pauseGame" events to a callback set
 * through onPausePressed. set() pushes the session's starting values and plays a banner; a timer
 * that step advances later fires the banner's Hide trigger. onDestroyed removes the three
 * listeners that onSceneReady registered.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.actions.Animate;
import co.teldanex.darcade.components.gui.DialogBox;
import co.teldanex.darcade.components.gui.DialogBoxController;
import co.teldanex.darcade.components.gui.Rosa;
import co.teldanex.darcade.components.gui.TimeoutWatch;
import co.teldanex.darcade.components.gui.ViewsCounter;
import co.teldanex.darcade.components.triggers.ActionTrigger;
import co.teldanex.darcade.gameplay.GamePlaySession;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.events.Event;
import io.syremex.game.util.Timer;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.SceneMainClass;

@SuppressWarnings("WeakerAccess")
public class HUD extends ComponentAdapterExtended implements SceneMainClass, OnSceneReadyListener,
    GamePlaySession.OnLivesChangeListener, GamePlaySession.OnViewsChangeListener {
  /**
   * Children of the "Lives" node, one per life pill. This stays null until onSceneReady finds the
   * node, and while it is null onLivesChange does nothing.
   */
  private Array<SceneNode> pillNodes;
  private Rosa rose;
  private Callback<Event> onPauseListener;

  /**
   * Passed to the Timer together with the loop's fps when set() builds the banner hide timer, so
   * it must be assigned before set() runs.
   */
  public int bannerHideTimeout = 2;

  /**
   * Only the latest callback is kept. The pauseGame handler checks it for null, so pause events
   * that arrive before this is called are dropped.
   */
  public void onPausePressed(Callback<Event> onPauseListener) {
    this.onPauseListener = onPauseListener;
  }

  @Override
  public void onSceneReady() {
    findByName(scene().root(), "Lives", node -> pillNodes = node.children(), Logger::error);
    findByName(scene().root(), "Dialog Box Controller", dialogBoxNode -> {
      findByName(dialogBoxNode, "Dialog Box", node ->
        getComponent(node, DialogBox.class, dialogBox -> this.dialogBox = dialogBox, Logger::error));
      getComponent(dialogBoxNode, DialogBoxController.class, controller -> {
        // Each later dialogBoxRequest re-sends the same controller, so components that start
        // listening after the first emit can still get it. The emit just below serves components
        // that are already listening.
        onDialogBoxRequest = event -> emit("dialogBoxSend", controller);
        listen("dialogBoxRequest", onDialogBoxRequest);
        emit("dialogBoxSend", controller);
      }, Logger::error);
    }, Logger::error);
    findComponentByName(scene().root(), "Watch", TimeoutWatch.class, timeoutWatch -> {
      this.timeoutWatch = timeoutWatch;
      // Same request and resend pattern as the dialog controller, applied to the watch.
      onWatchRequest = event -> emit("timeoutWatchSend", timeoutWatch);
      listen("timeoutWatchRequest", onWatchRequest);
      emit("timeoutWatchSend", timeoutWatch);
    });
    findComponentByName(scene().root(), "Views", ViewsCounter.class, counter -> viewsCounter = counter);
    findComponentByName(scene().root(), "Filling", Rosa.class, rose -> this.rose = rose);
    // Kept in a field so onDestroyed can unregister this exact instance. It reads onPauseListener
    // when the event fires, so a listener set after the scene is ready still receives pauses.
    onPausePressed = event -> {
      if (onPauseListener != null) {
        onPauseListener.run(event);
      }
    };
    listen("pauseGame", onPausePressed);
  }

  /**
   * Uses viewsCounter and rose directly, so onSceneReady must have found both before this is
   * called.
   */
  public void set(int lives, int viewsTotal, float roseCharge, boolean areViewsHidden, int bannerFrame) {
    onLivesChange(lives);
    viewsCounter.setTotalViews(viewsTotal);
    rose.set(roseCharge);
    if (areViewsHidden) {
      // Hides the rose through its parent node, so anything else under that parent is hidden as
      // well.
      rose.node().parent().disable();
      viewsCounter.node().disable();
    }

    findByName(scene().root(), "Banner", node -> {
      findComponentByName(node, "Show", Animate.class, animate -> bannerAnimation = animate);

      SceneNode banners = node.findByName("Banners");
      if (banners == null) return;

      // Child 0 is the back banner and child 1 the front banner. With views hidden, the front
      // banner takes bannerFrame and the back one is removed; otherwise the front one is removed
      // and the back one shows the frame.
      SceneNode backNode = banners.get(0);
      SceneNode frontNode = banners.get(1);
      if (backNode == null || frontNode == null) return;

      if (areViewsHidden) {
        backNode.removeFromScene();
        frontNode.sprite().setRegionFromFrame(bannerFrame);
      } else {
        frontNode.removeFromScene();
        backNode.sprite().setRegionFromFrame(bannerFrame);
      }

      bannerAnimation.performAction();
      // The timer is advanced in step. Each call to set builds a new timer, which replaces any
      // earlier one.
      findComponentByName(node, "Hide", ActionTrigger.class, actionTrigger -> bannerHideTimer =
        new Timer(actionTrigger::performAction, bannerHideTimeout, game().loop().fps()));
    });
  }

  public void reset() {
    scene().reset();
  }

  @Override
  public void onSceneReloadInit() {
    // empty
  }

  @Override
  public void onSceneReloadReady() {
    // empty
  }

  /**
   * After a reload, the sound pools of the dialog box and the watch are applied again, each only
   * if it was found.
   */
  @Override
  public void onSceneReloaded() {
    if (dialogBox != null) {
      dialogBox.setSoundPool();
    }
    if (timeoutWatch != null) {
      timeoutWatch.setSoundPool();
    }
  }

  public void setRoseCharge(float percent) {
    if (rose != null) {
      rose.set(percent);
    }
  }

  @Override
  public void onDestroyed() {
    stopListen("dialogBoxRequest", onDialogBoxRequest);
    stopListen("timeoutWatchRequest", onWatchRequest);
    stopListen("pauseGame", onPausePressed);
  }

  @Override
  public void onLivesChange(int lives) {
    if (pillNodes == null) return;

    // Example: with 3 pills and lives=2, pills 0 and 1 get frame 1 and pill 2 gets frame 0. A
    // value above the pill count lights every pill; zero or a negative value lights none.
    for (int i = 0, size = pillNodes.size; i < size; i++) {
      pillNodes.get(i).sprite().setRegionFromFrame(i < lives ? 1 : 0);
    }
  }

  @Override
  public void step(float delta) {
    // When the timer finishes it is set to null, so later steps do nothing until set() builds a
    // new one.
    if (bannerHideTimer == null) return;

    bannerHideTimer.next(delta);
    if (bannerHideTimer.finished()) {
      bannerHideTimer = null;
    }
  }

  @Override
  public void onViewsChange(int total) {
    if (viewsCounter != null) {
      viewsCounter.set(total);
    }
  }

  private DialogBox dialogBox;
  private TimeoutWatch timeoutWatch;
  private ViewsCounter viewsCounter;
  private Animate bannerAnimation;
  private Timer bannerHideTimer;
  private Callback<Event> onWatchRequest;
  private Callback<Event> onDialogBoxRequest;
  private Callback<Event> onPausePressed;
}
