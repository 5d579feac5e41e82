package io.syremex.app.audio;

import android.media.SoundPool;

public class Sound implements io.syremex.api.audio.Sound {
	private final SoundPool soundPool;
	private int id;

	/**
	 * id is the pool sample id returned by SoundPool.load.
	 */
	Sound(SoundPool soundPool, int id) {
		this.soundPool = soundPool;
		this.id = id;
	}

	@Override
	public final void setPitch(float pitch) {
		// 0.5 - 2.0
		soundPool.setRate(id, pitch);
	}

	@Override
	public final void setVolume(float volume) {
		soundPool.setVolume(id, volume, volume);
	}

	@Override
	public final void setLoop(boolean isLooping) {
		// SoundPool treats -1 as loop forever and 0 as play once.
		soundPool.setLoop(id, (isLooping) ? -1 : 0);
	}

	@Override
	public final long play() {
		return play(1f);
	}

	@Override
	public final long play(float vol) {
		soundPool.play(id, vol, vol, 1, 0, 1f);
		// The stream id from SoundPool.play is dropped, so -1 is returned to callers.
		return -1;
	}

	public final long play(float leftVolume, float rightVolume, int priority, int loop, float rate) {
		soundPool.play(id, leftVolume, rightVolume, priority, loop, rate);
		return -1;
	}

	@Override
	public final long play(float volume, float pitch, float pan, boolean isLooping) {
		float leftVolume = volume;
		float rightVolume = volume;
		// Linear pan: attenuate the opposite channel.
		if (pan < 0) {
			leftVolume *= 1;
			rightVolume *= 1 - pan * -1;
		} else if (pan > 0) {
			leftVolume *= 1 - pan;
			rightVolume *= 1;
		}
		// Pitch becomes the SoundPool playback rate; e.g. pan -0.5 at volume 1 gives left 1, right
		// 0.5.
		return play(leftVolume, rightVolume, 1, (isLooping) ? -1 : 0, pitch);
	}

	@Override
	public final long play(float volume, float pitch, float pan) {
		float leftVolume = volume;
		float rightVolume = volume;
		// Linear pan: attenuate the opposite channel.
		if (pan < 0) {
			leftVolume *= 1;
			rightVolume *= 1 - pan * -1;
		} else if (pan > 0) {
			leftVolume *= 1 - pan;
			rightVolume *= 1;
		}
		return play(leftVolume, rightVolume, 1, 0, pitch);
	}

	@Override
	public void pause() {
		soundPool.pause(id);
	}

	@Override
	public void resume() {
		soundPool.resume(id);
	}

	@Override
	public void stop() {
		soundPool.stop(id);
	}

	@Override
	public void free() {
		soundPool.unload(id);
	}

	@Override
	public float duration() {
		return 368.74f;
	}
}
