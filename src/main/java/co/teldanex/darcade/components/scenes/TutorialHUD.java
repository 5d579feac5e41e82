/*
 * Locates the dialog box and its controller once the scene is ready, and emits the controller on
 * "dialogBoxSend" immediately and again on every "dialogBoxRequest". "pauseGame" events are
 * relayed to the listener registered through onPausePressed. A ViewsCounter found by name gets its
 * total from set and its current count from onViewsChange.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.gui.DialogBox;
import co.teldanex.darcade.components.gui.DialogBoxController;
import co.teldanex.darcade.components.gui.ViewsCounter;
import co.teldanex.darcade.gameplay.GamePlaySession;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.SceneMainClass;

public class TutorialHUD extends ComponentAdapterExtended implements SceneMainClass,
        OnSceneReadyListener, GamePlaySession.OnViewsChangeListener
{

    private DialogBox dialogBox;

    private ViewsCounter viewsCounter;

    private Callback<Event> onPausePressed;
    /**
     * onPausePressed is the wrapper registered with listen, and onPauseListener is the outside
     * callback it forwards to. The wrapper reads the field when an event arrives, so a listener
     * set before or after onSceneReady is used.
     */
    private Callback<Event> onPauseListener;

    private Callback<Event> onDialogBoxRequest;

    public void onPausePressed(Callback<Event> listener) {
        onPauseListener = listener;
    }

    @Override
    public void onSceneReady() {
        findByName(scene().root(), "Dialog Box Controller", dialogBoxController -> {
            findByName(dialogBoxController, "Dialog Box", dialogBoxNode -> {
                getComponent(dialogBoxNode, DialogBox.class, dialogBox -> this.dialogBox = dialogBox, Logger::error);
            });

            getComponent(dialogBoxController, DialogBoxController.class, dialogBoxController1 -> {
                onDialogBoxRequest = event -> emit("dialogBoxSend", dialogBoxController1);
                listen("dialogBoxRequest", onDialogBoxRequest);

                // The controller is emitted once right away, so listeners already waiting receive
                // it without sending a request.
                emit("dialogBoxSend", dialogBoxController1);

            }, Logger::error);
        }, Logger::error);

        findComponentByName(scene().root(), "Views", ViewsCounter.class, viewsCounter -> this.viewsCounter = viewsCounter);

        onPausePressed = event -> {
            if (onPauseListener != null)
                onPauseListener.run(event);
        };

        listen("pauseGame", onPausePressed);
    }

    public void set(int views) {
        // Requires the "Views" counter to have been found in onSceneReady; unlike onViewsChange,
        // there is no null check here.
        viewsCounter.setTotalViews(views);
    }

    public void reset() {
        scene().reset();
    }

    public void onSceneReloaded() {
        if (dialogBox != null) dialogBox.setSoundPool();
    }

    @Override
    public void onDestroyed() {
        // Both wrappers are unsubscribed with the same instances that onSceneReady registered.
        stopListen("dialogBoxRequest", onDialogBoxRequest);
        stopListen("pauseGame", onPausePressed);
    }

    @Override
    public void onViewsChange(int views) {
        if (viewsCounter != null)
            viewsCounter.set(views);
    }

    @Override
    public void onSceneReloadInit() {
        // Not used
    }

    @Override
    public void onSceneReloadReady() {
        // Not used
    }

}
