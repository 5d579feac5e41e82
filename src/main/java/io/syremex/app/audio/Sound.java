/*
 * Plays one SoundPool sample and remembers the stream id of its latest play. setPitch, setVolume,
 * setLoop, pause, resume and stop all act on that latest stream only, while free unloads the
 * sample itself.
 */
package io.syremex.app.audio;

import android.media.SoundPool;

public class Sound implements io.syremex.api.audio.Sound {
	private final SoundPool soundPool;
	private int id;
	private int streamId;
	private final float duration;

	/**
	 * id is the pool sample id returned by SoundPool.load; duration is in seconds.
	 */
	Sound(SoundPool soundPool, int id, float duration) {
		this.soundPool = soundPool;
		this.id = id;
		this.duration = duration;
	}

	@Override
	public final void setPitch(float pitch) {
		// 0.5 - 2.0
		soundPool.setRate(streamId, pitch);
	}

	@Override
	public final void setVolume(float volume) {
		soundPool.setVolume(streamId, volume, volume);
	}

	@Override
	public final void setLoop(boolean isLooping) {
		// SoundPool takes -1 to loop forever and 0 to play once.
		soundPool.setLoop(streamId, (isLooping) ? -1 : 0);
	}

	@Override
	public final long play() {
		return play(1f);
	}

	@Override
	public final long play(float vol) {
		return play(vol, vol, 1, 0, 1f);
	}

	public final long play(float leftVolume, float rightVolume, int priority, int loop, float rate) {
		// SoundPool returns a non-zero stream id on success and 0 on failure, and either one is
		// stored.
		streamId = soundPool.play(id, leftVolume, rightVolume, priority, loop, rate);
		return streamId;
	}

	@Override
	public final long play(float volume, float pitch, float pan, boolean isLooping) {
		float leftVolume = volume;
		float rightVolume = volume;
		// Linear pan: attenuate the opposite channel.
		if (pan < 0) {
			leftVolume *= 1;
			// Pan 0.25 gives left 0.75 and right full volume; pan -0.25 gives right 0.75 and left
			// full volume.
			rightVolume *= 1 - pan * -1;
		} else if (pan > 0) {
			leftVolume *= 1 - pan;
			rightVolume *= 1;
		}
		// The pitch is passed as the playback rate, and a looping play repeats until stop.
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
		soundPool.pause(streamId);
	}

	@Override
	public void resume() {
		soundPool.resume(streamId);
	}

	@Override
	public void stop() {
		soundPool.stop(streamId);
	}

	@Override
	public void free() {
		soundPool.unload(id);
	}

	@Override
	public float duration() {
		return duration;
	}
}
