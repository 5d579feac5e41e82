/*
 * Loads a scene file by name and shows it as an overlay on the current SceneScreen, after which
 * the component removes itself from its node. onInit can preload the file into sceneFile, and
 * performAction then queues a task that stores args as scene data and installs the overlay.
 * runPreloaded is set by the queued task when the file is not there yet, and the asynchronous
 * loading callbacks only show the overlay when it is set. Every path casts the current screen to
 * SceneScreen.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.tasks.Task;
import io.syremex.util.Strings;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.ActionableComponent;
import io.syremex.xy.scene.file.SceneFile;

public class SetOverlay extends ComponentAdapter
        implements ActionableComponent {

    public String sceneName;

    public boolean preload = false;
    public boolean asyncLoading = false;
    public boolean freeCurrent = true;
    public boolean initialize = true;
    public boolean updateTextures = true;

    public String args;

    private SceneFile sceneFile;
    private boolean runPreloaded = false;

    @Override
    public void onInit() {
        asyncLoading = false;
        // Without a scene name there is nothing to show, so the component removes itself.
        if (Strings.isEmpty(sceneName)) {
            node().destroyComponent();
            return;
        }

        if (this.preload) {
            if (asyncLoading) {
                game().assets().sceneFile(sceneName, true, false, sceneFile -> {
                    if (this.runPreloaded) {
                        sceneFile.scene().setData(this.args);
                        ((SceneScreen) game().currentScreen()).setOverlay(new SceneScreen(sceneFile), freeCurrent, initialize, updateTextures);
                    }
                });

            } else {
                // A synchronous preload stores the file for the task that performAction queues
                // later.
                this.sceneFile = files().sceneFile(this.sceneName);
            }
        }
    }

    @Override
    public boolean performAction(Object param) {
        if (node() == null) {
            return true;
        }

        final GameInstance game = game();

        if (this.preload) {
            // The overlay swap runs in a queued task rather than in this call, and it reads
            // sceneFile when the task runs.
            game.queue(new Task(true, true) {
                @Override
                public void run() {
                    if (sceneFile == null) {
                        //scene not ready yet;
                        runPreloaded = true;
                        return;
                    }

                    // args is stored on the scene before a SceneScreen is built around it.
                    sceneFile.scene().setData(args);
                    ((SceneScreen) game.currentScreen()).setOverlay(new SceneScreen(sceneFile), freeCurrent, initialize, updateTextures);
                }
            });

            // The component removes itself right after queuing, and the task works from the fields
            // it captured.
            node().destroyComponent();
            return true;

        } else if (this.asyncLoading) {
            game.assets().sceneFile(sceneName, true, false, sceneFile -> {
                if (this.runPreloaded) {
                    sceneFile.scene().setData(this.args);
                    ((SceneScreen) game.currentScreen()).setOverlay(new SceneScreen(sceneFile), freeCurrent, initialize, updateTextures);
                }
            });

        } else {
            game.queue(new Task(true, true) {
                @Override
                public void run() {
                    // Without preload, the file is fetched inside the queued task rather than at
                    // init.
                    final SceneFile sceneFile = game.assets().sceneFile(sceneName);
                    sceneFile.scene().setData(args);
                    ((SceneScreen) game.currentScreen()).setOverlay(new SceneScreen(sceneFile), freeCurrent, initialize, updateTextures);
                }
            });
        }

        node().destroyComponent();
        return true;
    }

    @Override
    public void stopAction() {

    }
}
