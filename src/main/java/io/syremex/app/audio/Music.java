/*
 * Plays one music track through its own MediaPlayer and keeps two flags. isPrepared is cleared by
 * stop and by completion, so the next play or setPosition prepares again. isPaused is set only by
 * an actual pause, so Audio.resume knows which tracks to restart. stop, play, completion and
 * isStopped lock on the player.
 */
package io.syremex.app.audio;

import android.media.MediaPlayer;

import io.syremex.log.Logger;

import java.io.IOException;

public class Music implements MediaPlayer.OnCompletionListener, io.syremex.api.audio.Music {

	private final MediaPlayer mediaPlayer;
	// need to save it when going to pause state
	private volatile boolean isPaused = false;
	// avoid multiple prepare
	private volatile boolean isPrepared = false;
	/**
	 * Last volume from setVolume or setPan, returned by getVolume without panning applied.
	 */
	private float volume = 1.0f;

	Music(MediaPlayer mp) {
		mediaPlayer = mp;
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void setPitch(float pitch) {
		return;
	}

	@Override
	public final void setLooping(boolean isLooping) {
		mediaPlayer.setLooping(isLooping);
	}

	@Override
	public final void setVolume(float volume) {
		this.volume = volume;
		mediaPlayer.setVolume(volume, volume);
	}

	@Override
	public final void setPan(float pan, float volume) {
		this.volume = volume;
		float leftVolume = volume;
		float rightVolume = volume;
		// Linear pan: attenuate the opposite channel.
		if (pan < 0) {
			leftVolume *= 1;
			// Pan -0.5 at volume 1 gives right 1 - 0.5 = 0.5 and left 1.
			rightVolume *= 1 - pan * -1;
		} else if (pan > 0) {
			leftVolume *= 1 - pan;
			rightVolume *= 1;
		}
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public final void setPosition(final int position) {
		try {
			if (!isPrepared) {
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException ise) {
					// completed players are still prepared and accept seekTo
				}
			}
			isPrepared = true;
			mediaPlayer.seekTo(position);
		} catch (Exception e) {
			Logger.trace(e);
		}
	}

	@Override
	public final void setPosition(float v) {
		// getDuration is in milliseconds, so v = 0.5 on a 120000 ms track seeks to 60000.
		float dur = mediaPlayer.getDuration();
		setPosition((int) (v * dur));
	}

	@Override
	public final float getVolume() {
		return volume;
	}

	@Override
	public final boolean isPaused() {
		return isPaused;
	}

	@Override
	public final boolean isLooping() {
		return mediaPlayer.isLooping();
	}

	@Override
	public final boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public final boolean isStopped() {
		synchronized (mediaPlayer) {
			// True until the first play or setPosition, after stop and after playback completes.
			return !isPrepared;
		}
	}

	@Override
	public final void play() {
		if (mediaPlayer == null) {
			return;
		}
		synchronized (mediaPlayer) {
			try {
				if (!mediaPlayer.isPlaying()) {
					try {
						if (!isPrepared) {
							// After completion the player is still prepared, so prepare throws
							// IllegalStateException, which is swallowed, and start replays from
							// the beginning.
							mediaPlayer.prepare();
						}
						isPrepared = true;
					} catch (IllegalStateException | IOException ios) {
						// try to ignore
					}
					mediaPlayer.start();
					isPaused = false;
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	public float getPitch() {
		return 1f;
	}

	@Override
	public final void pause() {
		try {
			synchronized (mediaPlayer) {
				// Leaving isPaused false for a silent player stops Audio.resume from starting it.
				if (!isPrepared || !mediaPlayer.isPlaying()) {
					return;
				}
			}
			mediaPlayer.pause();
			isPaused = true;
		} catch (Exception e) {
			// ignore
		}
	}

	public final void forcePause() {
		try {
			mediaPlayer.pause();
			isPaused = true;
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public final void stop() {
		synchronized (mediaPlayer) {
			if (isPrepared) {
				mediaPlayer.seekTo(0);
			}
			mediaPlayer.stop();
			// The next play therefore prepares the player again, which MediaPlayer needs after
			// stop before it can start.
			isPrepared = false;
			isPaused = false;
		}
	}

	@Override
	public final void onCompletion(final MediaPlayer mp) {
		synchronized (mediaPlayer) {
			isPrepared = false;
		}
	}

	@Override
	public void free() {
		mediaPlayer.release();
	}
}
