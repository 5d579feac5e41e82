/*
 * Starts a TimeoutWatch countdown as an action, giving it the timeout, the sound path and this
 * trigger's trigger method, so the watch can fire this trigger's own actions. The watch is found
 * the same way as a dialog controller: first through the node with the watch hash string, then by
 * searching the scene and overlay, and finally by a timeoutWatchRequest/timeoutWatchSend event
 * exchange. stopAction cancels the countdown.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.components.triggers.ActionTrigger;

import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetTimeoutWatch extends ActionTrigger implements ActionableComponent {

    private TimeoutWatch timeoutWatch;

    private Callback<Event> onTimeoutWatchReceived;

    public String watch;
    public String soundPath = "watch.ogg";

    public int timeout = 30;

    @Override
    public void onSceneReady() {
        // ActionTrigger's own scene-ready handling runs before the watch lookup.
        super.onSceneReady();

        findByHashString(scene().root(), watch, node -> getComponent(node, TimeoutWatch.class,
                found -> timeoutWatch = found, tag -> {
                    timeoutWatch = scene().root().findComponentByClass(TimeoutWatch.class, true);
                    if (timeoutWatch == null && screen().overlay() != null) {
                        timeoutWatch = screen().overlay().scene().root().findComponentByClass(TimeoutWatch.class, true);
                    }
                }));

        // The handler is kept only in this case, so onDestroyed removes the listener only if it
        // was added.
        if (timeoutWatch == null) {
            onTimeoutWatchReceived = event -> {
                timeoutWatch = event.getData();
            };

            listen("timeoutWatchSend", onTimeoutWatchReceived);
            emit("timeoutWatchRequest");
        }
    }

    @Override
    public void onDestroyed() {
        if (onTimeoutWatchReceived != null) {
            stopListen("timeoutWatchSend", onTimeoutWatchReceived);
        }
    }

    @Override
    public boolean performAction(Object action) {
        // Requests the watch again; without an answer before emit returns, the error is logged and
        // true is still returned.
        if (timeoutWatch == null) {
            if (hasNode()) {
                emit("timeoutWatchRequest");
            }

            if (timeoutWatch == null) {
                Logger.error("No timeout watch.");
                return true;
            }
        }

        timeoutWatch.set(timeout, soundPath, this::trigger);

        return true;
    }

    @Override
    public void stopAction() {
        // Nothing to cancel if no watch was ever found.
        if (timeoutWatch == null) {
            return;
        }

        timeoutWatch.cancel();
    }

}
