package io.syremex.api;

import io.syremex.app.keyboard.KeyListener;
import io.syremex.app.keyboard.TextInputListener;
import io.syremex.app.pointer.PointerEventListener;
import io.syremex.lang.interfaces.Freeable;

/**
 * Input hub, which is Freeable. Key, pointer and text listeners are kept in separate collections,
 * each with its own add and remove pair. A listener added through one pair must be removed through
 * the same pair. clear() drops all of them at once. cancel() marks the shared event data as
 * cancelled with Events.CANCEL.
 */
public interface Input extends Freeable {

  /**
   * Add a key listener.
   * All added listeners share a common key events/other data
   * @param listener Listener to be added to listener array
   * */
  void addKeyListener(KeyListener listener);

  /**
   * Add a listener for any press-related inputs.
   * All added listeners share a common key events/other data
   * @param listener Listener to be added to listener array
   * @see PointerEventListener
   * */
  void addPointerListener(PointerEventListener listener);

  /**
   * Add a listener for text input.
   * All added listeners share a common text events/other data
   * @param listener Listener to be added too
   * @see TextInputListener
   * */
  void addTextListener(TextInputListener listener);

  /**
   * Set cancelled data to true and event to {@link Events#CANCEL}.
   * */
  void cancel();

  /**
   * Clear all listeners
   * */
  void clear();

  /**
   * Remove specified key listener.
   * @param listener Listener to be removed from the listeners array.
   * */
  void removeKeyListener(KeyListener listener);

  /**
   * Remove specified pointer event listener.
   * @param listener Listener to be removed from the listeners array.
   * */
  void removePointerListener(PointerEventListener listener);

  /**
   * Remove specified text input listener.
   * @param listener Listener to be removed from the listeners array.
   * */
  void removeTextListener(TextInputListener listener);

  /**
   * Return supported input devices by platform
   * */
  DeviceSupport support();

  /**
   * Vibrate device. Does nothing if not supported.
   * @param duration Amount of time to vibrate
   * */
  void vibrate(int duration);
}
