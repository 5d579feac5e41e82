/*
 * Loads the saved "game" data from the internal directory on init, creating it with defaults on
 * first run, and registers a "setCompletedChapters" callable that stores a chapter count and saves
 * again.
 */
package co.teldanex.darcade.data;

import co.teldanex.syremex.ComponentAdapterExtended;

public class SetGameData extends ComponentAdapterExtended {
    private GameData gameData;
    /**
     * Starts at 0 and is never filled from the loaded file, so a null argument stores whatever was
     * last assigned here.
     */
    public int completedChapters = 0;
    @Override
    public void onInit() {
        // Check if game was played before
        String gameDataPath = game().files().internalDir().getAbsolutePath() + "/";

        gameData = new GameData();
        gameData.setFileName("game");

        if (!gameData.exists(gameDataPath)) {
            gameData.setDefaults();
            gameData.saveTo(game().files(), gameDataPath);
        }else{
            gameData.loadFrom(game().files(), gameDataPath);
        }

        SetGameData data = this;

        registerCallable("setCompletedChapters", (completedChapter)->data.setChapterCompleted(completedChapter));
    }

    private void setChapterCompleted(String chapter) {
        // Without an argument the value set in the scene is saved.
        if (chapter != null) completedChapters = Integer.parseInt(chapter);
        gameData.setChaptersCompleted(completedChapters);
        gameData.saveTo(game().files().internalDir().getAbsolutePath() + "/");
    }

}
