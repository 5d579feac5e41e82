/*
 * Handles the "tap" callable. On Android it opens roomScene when AdMob reports a connection and
 * noConnectionScene when it does not; other platforms always open roomScene.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.file.SceneFileUtils;

public class Menu extends ComponentAdapterExtended {
  public String roomScene = "room";

  public String noConnectionScene = "nic";

  @Override
  public void onInit() {
    registerCallable("tap", this::onTap);
  }

  private void onTap(String arg) {

    if (game().device().isAndroid()) {
      if (AdMob.isConnected()) {
        SceneFileUtils.loadAndSet(game(), roomScene, true, true);
      } else {
        // Loaded with the two-argument overload, not with the two true flags used for the room.
        SceneFileUtils.loadAndSet(game(), noConnectionScene);
      }
    } else {
      SceneFileUtils.loadAndSet(game(), roomScene, true, true);
    }
  }
}
