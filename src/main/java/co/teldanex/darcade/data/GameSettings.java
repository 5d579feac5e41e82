/*
 * Keeps the terms acceptance and first-time flags in a map file, saving right after each change.
 */
package co.teldanex.darcade.data;

import co.teldanex.darcade.components.gamedata.BMap;

import io.syremex.bmap.MapDataType;

public class GameSettings extends BMap {

    /**
     * These fields only seed defaultValues; the getters read from file(), not from them.
     */
    public boolean tosAccepted = false;
    public boolean firstTime = true;

    public boolean areTOSNotAccepted() {
        return !file().getBoolean("tosAccepted").get();
    }

    public void acceptTOS() {
        file().set("tosAccepted", true);
        save();
    }

    public boolean firstTime() {
        return file().getBoolean("firstTime").get();
    }

    public void setFirstTime(boolean b) {
        file().set("firstTime", b);
        save();
    }

    @Override
    public MapDataType defaultValues() {
        MapDataType map = super.defaultValues();
        map.set("tosAccepted", tosAccepted);
        map.set("firstTime", firstTime);
        return map;
    }
}
