/*
 * When the "accept" callable fires, it records the terms acceptance in the saved game data, writes
 * it out, enables Crashlytics on Android only, and then loads and sets the scene named by
 * nextScene.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.firebase.client.FirebaseCrashlytics;
import io.syremex.xy.scene.file.SceneFileUtils;

public class Tos extends ComponentAdapterExtended {

    public String nextScene;

    private GameData gameData;

    @Override
    public void onInit() {
        gameData = GameDataUtils.get(game().files());
        registerCallable("accept", this::accept);
    }

    public void accept(String data) {
        // The acceptance is saved before the scene changes.
        gameData.onTosAccepted();
        gameData.save();

        if (game().device().isAndroid())
            new FirebaseCrashlytics().enabled(true);

        SceneFileUtils.loadAndSet(game(), nextScene, true, true);
    }

}
