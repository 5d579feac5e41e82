/*
 * Chooses which room scene to open from saved progress. It records whether this is the first open,
 * then saves the open through onGameOpen. With no chapters completed it opens the intro room on
 * the first open and the regular room after that. With one chapter completed it opens a different
 * room.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.file.SceneFileUtils;

public class Room extends ComponentAdapterExtended {

  @Override
  public void onInit() {
    final GameData data = GameDataUtils.get(game().files());
    // Read before onGameOpen().save() runs, so the value reflects the state before this open was
    // recorded.
    final boolean firstTimeOpened = data.isFirstTimeOpened();
    data.onGameOpen().save();

    // Any count other than 0 or 1 matches no case, so no scene is set.
    switch (data.getChaptersCompleted()) {
      case 0:
        if (firstTimeOpened) {
          setScreen("room-2019-intro");
        } else {
          setScreen("room-2019");
        }

        break;
      case 1:
        setScreen("room-2018");
        break;
    }
  }

  private void setScreen(String name) {

    SceneFileUtils.loadAndSet(game(), name, true, true);
  }
}
