/*
 * Startup router. On Android it sends the player to tosScene and stops if the terms are not
 * accepted; otherwise it enables Crashlytics. In every other case it loads nextScene.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.firebase.client.FirebaseCrashlytics;
import io.syremex.xy.scene.file.SceneFileUtils;

public class Main extends ComponentAdapterExtended {
  public String nextScene;

  public String tosScene;

  @Override
  public void onInit() {
    final GameData data = GameDataUtils.get(game().files());

    if (device().isAndroid()) {
      if (data.areTOSNotAccepted()) {
        SceneFileUtils.loadAndSet(game(), tosScene, true, true);
        return;
      } else {
        // On Android, crash reporting is enabled only once the terms have been accepted.
        new FirebaseCrashlytics().enabled(true);
      }
    }

    SceneFileUtils.loadAndSet(game(), nextScene, true, true);
  }
}
