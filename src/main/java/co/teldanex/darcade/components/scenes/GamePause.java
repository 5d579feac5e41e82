/*
 * Backs the pause menu. On init it listens for "cancelGame", which loads the home scene, and
 * "resumeGame", which is forwarded to the listener given through onResumePressed. It also
 * registers "muteMusic" and "muteSounds" callables. onDestroyed removes the two event listeners.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.SceneFileUtils;

public class GamePause extends ComponentAdapterExtended implements SceneMainClass
{
    public String homeSceneName = "room";
    private Callback<Event> cancelCallback;
    private Callback<Event> resumeCallback;
    private Callback<String> muteMusicCallback;
    private Callback<String> muteSoundsCallback;
    private Callback<Event> onResumeListener;

    @Override
    public void onInit()
    {
        // Loads and sets homeSceneName ("room" by default) through SceneFileUtils, leaving the
        // gameplay scene.
        cancelCallback = event -> SceneFileUtils.loadAndSet(game(), homeSceneName);

        // The listener is read when the event fires, so one set after onInit still receives
        // resumes; with none set, the event is ignored.
        resumeCallback = event -> {
            if (onResumeListener != null)
                onResumeListener.run(event);
        };

        listen("cancelGame", cancelCallback);
        listen("resumeGame", resumeCallback);

        muteMusicCallback = this::muteMusic;
        muteSoundsCallback = this::muteSound;

        registerCallable("muteMusic", muteMusicCallback);
        registerCallable("muteSounds", muteSoundsCallback);
    }

    /**
     * Both mute callables pause the game's audio through game().audio(), whatever the toggle
     * string is.
     */
    private void muteMusic(String toggle)
    {
        game().audio().pause();
    }

    private void muteSound(String toggle)
    {
        game().audio().pause();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void onResumePressed(Callback<Event> onResumeListener)
    {
        this.onResumeListener = onResumeListener;
    }

    @Override
    public void onDestroyed()
    {
        stopListen("cancelGame", cancelCallback);
        stopListen("resumeGame", resumeCallback);
    }

    @Override
    public void onSceneReady()
    {

    }

    @Override
    public void onSceneReloadInit()
    {

    }

    @Override
    public void onSceneReloadReady()
    {

    }
}
