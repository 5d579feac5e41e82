package io.syremex.api.audio;

import io.syremex.lang.interfaces.Freeable;

/**
 * Streamed track, which is Freeable. The two setPosition overloads differ only by type:
 * setPosition(5f) skips 5 seconds, but setPosition(5) skips 5 bytes. Because an int literal picks
 * the byte form, pass a float literal when you mean seconds. setPan also takes a volume, so
 * panning sets the volume at the same time.
 */
public interface Music extends Freeable {

  /**
   * Return current music pitch value
   * */
  float getPitch();

  /**
   * Return current volume of a music
   * */
  float getVolume();

  /**
   * Return true if music must be looped
   * */
  boolean isLooping();

  /**
   * Return true if music is paused
   * */
  boolean isPaused();

  /**
   * Return true if music is playing
   * */
  boolean isPlaying();

  /**
   * Return true if music is stopped
   * */
  boolean isStopped();

  /**
   * Pause the music that is playing
   * */
  void pause();

  /**
   * Start playing a track
   * */
  void play();

  /**
   * Set that music must be played in a loop
   * */
  void setLooping(boolean looping);

  /**
   * Set panary position for stereo effect
   * */
  void setPan(float pan, float volume);

  /**
   * Set pitch value for the track to be played
   * @param pitch pitch value of track to be set
   * */
  void setPitch(float pitch);

  /**
   * Set start position of playing track in seconds
   * @param position seconds to skip in a track
   * */
  void setPosition(float position);

  /**
   * Set start position of playing track in bytes
   * @param position bytes to skip in a track
   * */
  void setPosition(int position);

  /**
   * Set volume value for the track to be played
   * @param volume volume value of track to be set
   * */
  void setVolume(float volume);

  /**
   * Stop the music that is playing
   * */
  void stop();
}
