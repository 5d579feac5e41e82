/*
 * Declares default progress as one chapter and one challenge entry added to the base defaults, and
 * logs the first chapter's completed flag once ready.
 */
package co.teldanex.darcade.data;

import co.teldanex.darcade.components.gamedata.BMap;

import io.syremex.bmap.MapDataType;
import io.syremex.log.Logger;

public class GameProgress extends BMap {

    @Override
    public void onReady() {
        Logger.log("chapters[0].completed: "+find("chapters[0].completed"));
    }

    @Override
    public MapDataType defaultValues() {
        MapDataType map = super.defaultValues();
        map.array("chapters").map().set("completed", false).set("views", 0).set("num_help", 0);
        map.array("challenges").map().set("completed", false).set("time", 0).set("req_views", 100);
        return map;
    }
}
