/*
 * Builds a GameData bound to the app's internal directory, writing defaults on first run and
 * loading the saved file otherwise.
 */
package co.teldanex.darcade.data;

import io.syremex.api.Files;

public class GameDataUtils {

    public static GameData get(Files files) {
        // The trailing slash lets the file name be joined to the directory path.
        String directory = files.internalDir().getAbsolutePath()+"/";
        GameData file = new GameData();
        file.setFileName(GameData.FILE_NAME);
        file.set(files, directory);
        if( !file.exists(directory) ) {
            file.setDefaults();
            file.saveTo(files, directory);
        } else {
            file.loadFrom(files, directory);
        }
        return file;
    }

    public static void save(Files files, GameData file) {
        String directory = files.internalDir().getAbsolutePath()+"/";
        file.saveTo(directory);
    }

}
