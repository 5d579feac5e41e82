/*
 * Plays a video cutscene in an external player and can trigger other actionable components when
 * playback starts and finishes. onSceneReady resolves the start and finish targets from the
 * configured names and, with autoStart, queues performAction. performAction turns the configured
 * URI into a playable location, pauses game audio, registers a listener and shows the player. When
 * the video finishes, the listener runs the finish target, resets the scene and resumes audio.
 * stopAction does nothing, so a started video ends only through the player.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.files.FileUtils;
import io.syremex.game.api.video.ExternalPlayer;
import io.syremex.game.video.CutSceneVideoPlayer;
import io.syremex.log.Logger;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class PlayVideo extends ComponentAdapterExtended
        implements ActionableComponent, OnSceneReadyListener {

    public String videoURI;
    public String onStartEvent;
    public String onFinishEvent;

    public boolean autoStart = false;
    public boolean cancelable = false;

    private ActionableComponent onStartActionable;
    private ActionableComponent onFinishActionable;

    @Override
    public void onSceneReady() {
        // A match is kept only if its component is actionable. Otherwise the target stays null and
        // is skipped during playback.
        findByHashString(scene().root(), this.onStartEvent, node -> {
            if (node.component() instanceof ActionableComponent)
                this.onStartActionable = (ActionableComponent) node.component();
        });

        findByHashString(scene().root(), this.onFinishEvent, node -> {
            if (node.component() instanceof ActionableComponent)
                this.onFinishActionable = (ActionableComponent) node.component();
        });

        if (this.autoStart) {
            // The start goes through the game queue, so playback begins when the queue runs it
            // rather than during scene setup.
            game().queue(this::performAction, 2);
        }
    }

    @Override
    public boolean performAction(Object param) {
        if (node() == null) {
            return true;
        }

        String uri = this.videoURI;

        // Schema 1 is rewritten to a bundled path, schema 3 is rejected with an error, and any
        // other schema reaches the player unchanged.
        switch (FileUtils.getURISchema(uri)) {
            case 1:
                // asset uri: resolved against the bundled videos folder
                uri = FileUtils.getURIBody(this.videoURI, 1);

                if (game().device().isAndroid())
                    uri = "asset:///videos/" + uri;
                else
                    uri = FileUtils.systemPath(game().files().internalDir() + "/assets/videos/" + uri);

                break;

            case 3:
                Logger.error("Invalid or unsupported video uri schema: " + this.videoURI);
                return true;

            default:
                break;
        }

        final CutSceneVideoPlayer player = new CutSceneVideoPlayer(uri);
        if (player.isAvailable()) {
            // The game and scene are captured now because the listener callbacks run later and use
            // these locals.
            final GameInstance game = game();
            final Scene scene = scene();

            player.setListener(new ExternalPlayer.PlaybackListener() {
                @Override
                public void onStarted() {
                    if (onStartActionable != null)
                        onStartActionable.performAction();
                }

                @Override
                public void onFinished() {
                    if (onFinishActionable != null)
                        onFinishActionable.performAction();

                    // The scene is reset once the video has finished.
                    scene.reset();

                    if (game.audio().isAvailable())
                        game.audio().resume();
                }
            });

            // Audio is paused before the player shows, and onFinished resumes it; both steps are
            // skipped when audio is unavailable.
            if (game.audio().isAvailable())
                game.audio().pause();

            player.show(this.cancelable);

        } else {
            Logger.log("no external video player available.");
        }
        return true;
    }

    @Override
    public void stopAction() {

    }
}
