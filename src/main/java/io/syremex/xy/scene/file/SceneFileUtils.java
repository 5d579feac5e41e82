package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import io.syremex.log.Logger;
import io.syremex.xy.GameAssets;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.sprites.files.SpritesFile;

import java.io.IOException;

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
     * the end of a later frame, so never inside the caller's own scene callbacks. A scene file
     * that is missing or unreadable is logged by SceneFile and the current screen stays.
     *
     * @param freeCurrent as in {@link GameInstance#setScreen(io.syremex.xy.GameScreen, boolean, boolean, Runnable)}:
     *                    free the current screen
     * @param instantly   as there: set the new screen up at once
     */
    public static void loadAndSet(GameInstance game, String sceneName, boolean freeCurrent, boolean instantly) {
        game.showLoading();
        // Textures have to load on this path: GameAssets calls back only when every texture has
        // decoded.
        game.assets().sceneFile(sceneName, true, true, file -> {
            if (!file.loaded) {
                game.hideLoading();
                return;
            }
            game.setScreen(new SceneScreen(file), freeCurrent, instantly, game::hideLoading);
            // Without instantly, setScreen drops the callback.
            if (!instantly) game.hideLoading();
        });
    }

    /**
     * For importing a scene into another: reads a scene file from its first byte up to its
     * SceneTreeDefinition, skipping the settings and reading the assets into
     * {@code sFile.assets()}. The sprites of the imported scene get the animations of textures
     * already loaded by other scenes; their texture indices are the imported file's.
     */
    public static void skipSceneData(SceneFile sFile, DataFile file) throws IOException {
        if (!sFile.readHeader(file)) throw new IOException("Cannot import " + sFile.fileName() + SceneFile.EXTENSION);
        int settingsBytes = file.readInt();
        // A stream may skip fewer bytes than asked.
        for (int skipped = file.skip(settingsBytes); skipped < settingsBytes; skipped++) file.readByte();
        SceneAssets assets = sFile.assets();
        file.read(assets);
        if (sFile.gameAssets != null) loadSprites(sFile.gameAssets, assets);
    }

    private static void loadSprites(GameAssets gameAssets, SceneAssets assets) {
        for (int i = 0; i < assets.spritesNames.size; i++) {
            String name = assets.spritesNames.get(i);
            SpritesFile spritesFile = new SpritesFile().loadFrom(gameAssets.files(), gameAssets.spritesPath(), name);
            TextureDefinition texture = spritesFile.textureName == null ? null
                    : gameAssets.findLoadedTexture(spritesFile.textureName);
            if (texture != null) {
                assets.sprites.put(name, new Sprites(texture.atlas, spritesFile));
            } else {
                Logger.warn("Imported sprites " + name + " have no loaded texture; they show no animation.");
            }
        }
    }
}
