package io.syremex.api;

import io.syremex.api.audio.Audio;
import io.syremex.app.AppManifest;
import io.syremex.app.Device;
import io.syremex.app.Flow;
import io.syremex.tasks.Task;

/**
 * Core app contract, which extends Flow. The two context methods default independently: the getter
 * returns null and the setter does nothing. An implementation that overrides only one of them will
 * not get a value back from context(). The queue overloads are picked by argument type, and only
 * the Runnable form takes an int delay.
 */
public interface App extends Flow {

  /**
   * Return app instance
   * */
  App app();

  /**
   * Return audio instance
   * */
  Audio audio();

  /**
   * Return canvas instance
   * */
  Canvas canvas();

  /**
   * Return object which was provided to an app through manifest context
   *
   * By default, returns {@code null}.
   * */
  default Object context() { return null; }

  /**
   * Set object which would be provided to an app through manifest context
   *
   * By default, nothing is done.
   *
   * @param context object which would be provided to an app through manifest context
   * */
  default void context(Object context) {}

  /**
   * Return device instance
   * */
  Device device();

  /**
   * Call {@link #launch(AppManifest)} with an empty {@link AppManifest}
   * */
  void empty();

  /**
   * Tell the app that it must exit as soon as possible.
   * */
  void exit();

  /**
   * Return files instance
   * */
  Files files();

  /**
   * Return input instance
   * */
  Input input();

  /**
   * Launch an app, which manifest is provided.
   * */
  void launch(AppManifest manifest);

  /**
   * Queue a Task to be executed.
   * @param task Task to be executed
   * */
  void queue(Task task);

  /**
   * Queue a Runnable to be executed.
   * @param task Runnable to be executed
   * */
  void queue(Runnable task);

  /**
   * Queue a Default Thread task.
   * @param task Runnable to be executed
   * */
  void queue(Runnable task, int delay);

  /**
   * Set OpenGL or Vulkan context for app.
   * Not needed for most users.
   * */
  void setGLContext();
}
