package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneScreen;

import java.io.IOException;

/**
 * Helpers to load and show a scene and to import part of one.
 */
public final class SceneFileUtils {

    private SceneFileUtils() {
    }

    /**
     * Same as {@code loadAndSet(game, sceneName, true, true)}.
     */
    public static void loadAndSet(GameInstance game, String sceneName) {
        loadAndSet(game, sceneName, true, true);
    }

    /**
     * Loads the scene {@code sceneName} (relative to the scenes folder) with its assets on the
     * loader threads, showing the loading screen meanwhile, then makes it the current screen at
     * the end of a later frame, so never inside the caller's own scene callbacks.
     *
     * @param freeCurrent as in {@link GameInstance#setScreen(io.syremex.xy.GameScreen, boolean, boolean, Runnable)}:
     *                    free the current screen
     * @param instantly   as there: set the new screen up at once
     */
    public static void loadAndSet(GameInstance game, String sceneName, boolean freeCurrent, boolean instantly) {
        // The loading screen goes up before the loads start, so it covers all of them.
        game.showLoading();
        // The screen shows the scene, so its textures load with it.
        game.assets().sceneFile(sceneName, true, true, file -> {
            // With instantly, the loading screen stays until the new screen is set up.
            game.setScreen(new SceneScreen(file), freeCurrent, instantly, game::hideLoading);
            // Without instantly, setScreen drops the callback.
            if (!instantly) game.hideLoading();
        });
    }

    /**
     * For importing a scene into another: reads a scene file from its first byte up to its
     * SceneTreeDefinition, skipping the settings and reading the assets into
     * {@code sFile.assets()}.
     */
    public static void skipSceneData(SceneFile sFile, DataFile file) throws IOException {
        // An import fails with an exception, unlike read(), which only logs and returns.
        if (!sFile.readHeader(file)) throw new IOException("Cannot import " + sFile.fileName() + SceneFile.EXTENSION);
        int settingsBytes = file.readInt();
        // A stream may skip fewer bytes than asked.
        for (int skipped = file.skip(settingsBytes); skipped < settingsBytes; skipped++) file.readByte();
        // The stream is left at the start of the SceneTreeDefinition, which is not read.
        file.read(sFile.assets());
    }
}
