package io.syremex.api;

import io.syremex.math.dimension.Size;

/**
 * Drawing surface. buffer() and size() are separate sizes and need not match, so pixel-level work
 * should use buffer() rather than size().
 */
public interface Canvas {

  /**
   * Return current framebuffer size
   * */
  Size buffer();

  /**
   * Clear whole canvas with set style
   * */
  void clear();

  /**
   * Change canvas to fullscreen/windowed mode
   * @param fullscreen changes current mode of canvas
   * */
  void fullscreen(boolean fullscreen);

  /**
   * Return current canvas size
   * */
  Size size();

  /**
   * Wait for events.
   * Warning: Makes its environment almost fully synchronous.
   * Sometimes can be dangerous.
   *
   * @param wait set to true to wait for events and false otherwise
   * */
  void waitEvents(boolean wait);
}
