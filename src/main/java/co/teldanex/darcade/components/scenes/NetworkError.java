/*
 * Retry screen shown after a network failure. Each checkConnection call is throttled to one per
 * 2000 ms and vibrates the device. On Android it asks AdMob to refresh its network state first. It
 * then queues a task that loads onConnectedScene: always off Android, and on Android only if AdMob
 * reports a connection.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.file.SceneFileUtils;

public class NetworkError extends ComponentAdapterExtended {
  public String onConnectedScene = "menu";

  /**
   * Set at construction, so a check within the first 2000 ms of the component's life is ignored as
   * well.
   */
  private long lastCheck = System.currentTimeMillis();

  @Override
  public void onInit() {
    registerCallable("checkConnection", this::checkConnection);
  }

  private void checkConnection(String args) {

    final long now = System.currentTimeMillis();
    if (now - lastCheck < 2000) {

      return;
    }

    lastCheck = now;
    game().input().vibrate(500);

    if (device().isAndroid()) AdMob.checkNetworkState();

    // The connection state is read only when the queued task runs, after the 500 delay, not at the
    // time of the call.
    game().queue(() -> {

      if (!device().isAndroid()) {
        SceneFileUtils.loadAndSet(game(), onConnectedScene);
      } else if (AdMob.isConnected()) {

        SceneFileUtils.loadAndSet(game(), onConnectedScene);
      }
    }, 500);
  }

  public static void show(GameInstance game, String screen) {

    SceneFileUtils.loadAndSet(game, screen);
  }
}
