package io.syremex.api;

import io.syremex.app.AppManifest;
import io.syremex.math.dimension.Size;

/**
 * Fluent launcher. Every setter returns Launcher so calls can be chained, and launch() ends the
 * chain with no result. Several methods come in pairs for the same setting: app/setApp,
 * display/displaySize, title/setTitle, icon/setIcon, decorated/setDecorated,
 * fullscreen/setFullscreen and resizable/setResizable. The no-argument forms only switch a mode
 * on, so use the boolean setters to switch one off.
 */
public interface Launcher {

  /**
   * Set an app to be launched
   * @param app instance of app to be launched
   * */
  Launcher app(App app);

  /**
   * Enable window decoration
   * */
  Launcher decorated();

  /**
   * Set a websurface display width-height with given sizes
   * @param width width to be set
   * @param height height to be set
   * */
  Launcher display(int width, int height);

  /**
   * Set a WebSurface display width-height with given size
   * @param display size that would define new sizes
   * */
  Launcher display(Size display);

  /**
   * Set a websurface display width-height with given sizes
   * @param width width to be set
   * @param height height to be set
   * */
  Launcher displaySize(int width, int height);

  /**
   * Set a WebSurface display width-height with given size
   * @param display size that would define new sizes
   * */
  Launcher displaySize(Size display);

  /**
   * Enable maximized mode
   * */
  Launcher fullscreen();

  /**
   * Set an icon of a launcher
   * @param icon icon of a an app
   * */
  Launcher icon(String icon);

  /**
   * Launch set app
   * */
  void launch();

  /**
   * Set a manifest to launcher
   * @param manifest manifest related to an app
   * */
  Launcher manifest(AppManifest manifest);

  /**
   * Enable resizable mode
   * */
  Launcher resizable();

  /**
   * Set an app to a WebSurface
   * @param app instance of app to be launched
   * */
  Launcher setApp(App app);

  /**
   * Set window decoration
   * @param decorated true if window must be decorated
   * */
  Launcher setDecorated(boolean decorated);

  /**
   * Set maximized mode to a WebSurface
   * @param fullscreen true to set maximized mode
   * */
  Launcher setFullscreen(boolean fullscreen);

  /**
   * Set window icon to a WebSurface
   * @param icon icon of a an app
   * */
  Launcher setIcon(String icon);

  /**
   * Set resizable mode to a WebPage
   * @param resizable true if WebSurface should be resizable
   * */
  Launcher setResizable(boolean resizable);

  /**
   * Setup WebSurface title
   * @param title of a WebSurface
   * */
  Launcher setTitle(String title);

  /**
   * Set title to a launcher
   * @param title title of a launcher
   * */
  Launcher title(String title);
}
