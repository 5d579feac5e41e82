/*
 * Wraps Android audio: short effects go through one shared SoundPool, and each music track gets
 * its own MediaPlayer, kept in a list so all tracks can be paused, resumed and released together.
 * pause and forcePause pause every tracked track and auto-pause the pool, resume restarts only
 * tracks flagged as paused, and free releases both and has to come last.
 */
package io.syremex.app.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import io.syremex.collections.Array;

import java.io.IOException;

public class Audio implements io.syremex.api.audio.Audio {
	/**
	 * Caps how many SoundPool streams play at once and sets the starting capacity of the tracked
	 * music list.
	 */
	private static int MAX_STREAMS = 20;
	private final AssetManager assetManager;
	private final SoundPool soundPool;
	private final Array<Music> active;

	public Audio(Activity app) {
		// From Lollipop on, the pool uses game-usage, sonification attributes; older devices get
		// the legacy constructor on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final AudioAttributes.Builder attrs = new AudioAttributes.Builder();
			attrs.setUsage(AudioAttributes.USAGE_GAME);
			attrs.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

			final SoundPool.Builder b = new SoundPool.Builder();
			b.setAudioAttributes(attrs.build());
			b.setMaxStreams(MAX_STREAMS);
			soundPool = b.build();
		} else {
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		}
		active = new Array<>(MAX_STREAMS);
		app.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assetManager = app.getAssets();
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public final void pause() {
		synchronized (active) {
			for (Music m : active) {
				m.pause();
			}
		}
		soundPool.autoPause();
	}

	public final void forcePause() {
		synchronized (active) {
			for (Music m : active) {
				m.forcePause();
			}
		}
		soundPool.autoPause();
	}

	@Override
	public final void resume() {
		synchronized (active) {
			for (Music m : active) {
				// Only flagged tracks restart, so music that was silent before pause stays silent;
				// forcePause can flag tracks that were not playing, and those start here too.
				if (m.isPaused()) {
					m.play();
				}
			}
		}
		soundPool.autoResume();
	}

	public final SoundPool sounds() {
		return soundPool;
	}

	@Override
	public final Music music(String name) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		Music music = null;
		try {
			final AssetFileDescriptor descriptor = assetManager.openFd(name);
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			// The descriptor may be closed once setDataSource returns, so it is closed before the
			// blocking prepare.
			descriptor.close();
			mediaPlayer.prepare();
			music = new Music(mediaPlayer);
			// Only a prepared track is tracked; any failure is logged and the method returns null.
			synchronized (active) {
				active.add(music);
			}
		} catch (Exception ex) {
			Log.w("syremex", "couldn't load music", ex);
		}
		return music;
	}

	@Override
	public final Sound sound(String name) {
		try {
			final AssetFileDescriptor descriptor = assetManager.openFd(name);
			final int soundId = soundPool.load(descriptor, 1);
			// The duration, in milliseconds, is read from the same source.
			final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			// Duration metadata is milliseconds as text, so "2500" becomes 2.5 seconds; a missing
			// or non-numeric value throws NumberFormatException and the method returns null.
			Sound sound = new Sound(soundPool, soundId, Long.parseLong(duration) / 1000f);
			descriptor.close();
			return sound;
		} catch (IOException | NumberFormatException ex) {
			Log.w("syremex", "couldn't load sound " + name, ex);
			return null;
		}
	}

	@Override
	public void free() {
		synchronized (active) {
			for (Music m : active) {
				m.free();
			}
		}
		soundPool.release();
	}
}
