package io.syremex.api.audio;

import io.syremex.lang.interfaces.Freeable;

/**
 * Audio engine, which is Freeable. Check isAvailable() before relying on it. music() and sound()
 * create new instances from a path. Pause and resume on the engine have no effect unless it is in
 * the opposite state.
 */
public interface Audio extends Freeable {

  /**
   * Initialize audio engine
   * */
  void initialize();

  /**
   * Return if current audio engine is available.
   * */
  boolean isAvailable();

  /**
   * Create new music instance
   * */
  Music music(String path);

  /**
   * Pause audio engine, if running else do nothing
   * */
  void pause();

  /**
   * Resume audio engine, if paused else do nothing
   * */
  void resume();

  /**
   * Create new sound instance
   * */
  Sound sound(String path);
}
