package io.syremex.api.audio;

import io.syremex.lang.interfaces.Freeable;

/**
 * Sound effect, which is Freeable. Each play overload returns a long for the instance it starts.
 * The three- and four-argument forms differ only by the trailing loop flag. setLoop, setPitch,
 * setVolume, pause, resume and stop act on the instance that the last play started.
 */
public interface Sound extends Freeable {

  /**
   * Return sound duration in seconds
   * */
  float duration();

  /**
   * Pause all played sounds
   * */
  void pause();

  /**
   * Start playing sound in list of sounds
   * */
  long play();

  /**
   * Start playing sound in list of sounds with set volume
   *
   * @param volume volume of a sound to be set
   * */
  long play(float volume);

  /**
   * Start playing sound in list of sounds with set volume, pan and pitch
   *
   * @param volume volume of a sound to be set
   * @param pan panary position for stereo effect
   * @param pitch pitch effect
   * @param loop makes a sound to be played in loop
   * */
  long play(float volume, float pan, float pitch, boolean loop);

  /**
   * Start playing sound in list of sounds with set volume and pitch
   *
   * @param volume volume of a sound to be set
   * @param pan panary position for stereo effect
   * @param pitch pitch effect
   * */
  long play(float volume, float pan, float pitch);

  /**
   * Resume all stopped sounds
   * */
  void resume();

  /**
   * Make all added sounds to be played in loop
   * */
  void setLoop(boolean loop);

  /**
   * Set effect for all sounds
   * */
  void setPitch(float pitch);

  /**
   * Set volume for all sounds
   * */
  void setVolume(float volume);

  /**
   * Stop all played sounds
   * */
  void stop();
}
