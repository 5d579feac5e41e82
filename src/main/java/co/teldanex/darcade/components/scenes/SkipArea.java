/*
 * Loads the sound named by audioName when the component initializes, plays it from show, stops it
 * when the "stopMusic" callable fires, and frees it on destroy. Listeners handed to onRetryPressed
 * and onSkipPressed are subscribed to the screen channel's "keepTrying" and "skipArea" events and
 * unsubscribed in onDestroyed. Once the scene is ready it looks up the DialogBox under "Dialog Box
 * Controller" so that onSceneReloaded can call setSoundPool on it.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.gui.DialogBox;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.api.audio.Sound;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.component.SceneMainClass;

public class SkipArea extends ComponentAdapterExtended implements SceneMainClass {

    public String audioName;

    private Sound sound;

    private DialogBox dialogBox;

    private Callback<Event> onRetryListener;
    private Callback<Event> onSkipListener;

    @Override
    public void onInit() {
        // Desktop builds look for the sound under the internal files directory's assets/sounds
        // folder; every other device uses the relative "sounds/" folder, so an audioName of
        // "a.ogg" becomes "sounds/a.ogg" there.
        final String path = game().device().isDesktop()
                ? game().files().internalDir() + "/assets/sounds/"
                : "sounds/";

        sound = game().audio().sound(path + audioName);

        registerCallable("stopMusic", this::stopMusic);
    }

    @Override
    public void onSceneReady() {
        findByName(scene().root(), "Dialog Box Controller", dialogBoxController ->
            findByName(dialogBoxController, "Dialog Box", dialogBoxNode ->
                getComponent(dialogBoxNode, DialogBox.class, dialogBox -> this.dialogBox = dialogBox, Logger::error)),
        Logger::error);
    }

    private void stopMusic(String data) {
        // sound stays null until onInit assigns it, so calls made before that do nothing.
        if (sound == null) return;

        sound.stop();
    }

    public void show() {
        if (sound == null) return;

        sound.play();
    }

    public void onRetryPressed(Callback<Event> listener) {
        // The field keeps only the most recent listener, and that one is what onDestroyed
        // unsubscribes.
        onRetryListener = listener;
        screen().channel().listen("keepTrying", onRetryListener);
    }

    public void onSkipPressed(Callback<Event> listener) {
        onSkipListener = listener;
        screen().channel().listen("skipArea", onSkipListener);
    }

    @Override
    public void onDestroyed() {
        if (onRetryListener != null)
            screen().channel().stopListen("keepTrying", onRetryListener);

        if (onSkipListener != null)
            screen().channel().stopListen("skipArea", onSkipListener);

        // The sound is freed after both channel listeners are removed.
        if (sound != null) sound.free();
    }

    @Override
    public void onSceneReloadInit() {
        // Not used
    }

    @Override
    public void onSceneReloadReady() {
        // Not used
    }

    public void onSceneReloaded() {
        if (dialogBox != null) dialogBox.setSoundPool();
    }

}
