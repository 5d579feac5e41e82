/*
 * Loading-screen component. It reads the target scene name from the scene data and hooks the
 * closing-circle animation so that, when the animation finishes, that scene file is loaded and set
 * as the screen. It also registers itself as a pointer listener and returns true for every down,
 * up and move event until onDestroyed removes it. If the scene data is empty, it returns before
 * doing either step.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.animation.ClosingCircle;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.util.Strings;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.ActionableComponent;

public class Loading extends ComponentAdapterExtended implements PointerListener {

  @Override
  public void onReady() {

    // The cast requires the scene data to be a String.
    final String screenSceneName = (String) scene().getData();
    if (Strings.isEmpty(screenSceneName)) {

      return;
    }

    findByName(scene().root(), "Closing", closingNode -> getComponent(closingNode, ClosingCircle.class,
      closingCircle -> closingCircle.setOnFinishActionable(new ActionableComponent() {
        @Override
        public void stopAction() {

          // empty
        }

        @Override
        public boolean performAction(Object o) {

          files().sceneFile(screenSceneName,
            sceneFile -> game().setScreen(new SceneScreen(sceneFile), true, true));

          return true;
        }
      })));

    screen().addPointerListener(this);
  }

  @Override
  public void onDestroyed() {

    screen().removePointerListener(this);
  }

  @Override
  public boolean onPointerDown(Pointer pointer) {

    return true;
  }

  @Override
  public boolean onPointerUp(Pointer pointer) {

    return true;
  }

  @Override
  public boolean onPointerMove(Pointer pointer) {

    return true;
  }
}
