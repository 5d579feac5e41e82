package io.syremex.app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Sounds and music from the start, in the scenes that the tests wrote (TestScenes): a sound plays
 * its runs spaced by its own duration, read where Audio loads it, and a loop is stopped on the
 * stream that its play started; music plays, pauses and resumes with the activity, and is freed
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.Pool.class)
public class AudioTest
{
	private MediaPlayer music;

	/** The pool's records are static: each case starts with none. */
	@Before
	public void clearPool()
	{
		Pool.plays.clear();
		Pool.paused.clear();
		Pool.pausedAt.clear();
	}

	@Test
	public void soundsRepeatByTheirDurationAndALoopStopsOnItsStream()
	{
		Host host = new Host();
		SceneFileUtils.loadAndSet (host.game(), "sounds");
		// Waits for four plays (three beeps and the hum) and for the loop's pause.
		host.framesUntil (() -> !Pool.paused.isEmpty() && Pool.plays.size() == 4);
		// These extra frames let a fourth beep show up in the count if one were played.
		host.frames (300);

		// beep.wav lasts 0.2 s: "beep" plays at once and twice more, each about that long after
		// the one before it (the play is timed a little after its run begins)
		List<Long> beeps = new ArrayList<>();
		int hum = 0;
		// Stream ids start at 1 because Pool returns the list size after adding, so play i has
		// stream i + 1. A loop of 0 is a one-shot beep; any other value is the hum.
		for (int stream = 1; stream <= Pool.plays.size(); stream++) {
			long[] play = Pool.plays.get (stream - 1);
			if (play[0] == 0) {
				// 150 ms rather than 200 ms leaves room for the play being timed a little after
				// its run begins.
				assertTrue (beeps.isEmpty() || play[1] - beeps.get (beeps.size() - 1) >= 150);
				beeps.add (play[1]);
			} else {
				hum = stream;
			}
		}
		assertEquals (3, beeps.size());
		// Only the hum's stream is paused, so the stop reached the stream its own play returned.
		assertEquals (List.of (hum), Pool.paused);
		host.finish();
	}

	/**
	 * The TimeoutTrigger "stop" (1 s) stops "hum" once its timeout has passed, not after about half
	 * of it as when both the fixed and the variable step ran its timer.
	 */
	@Test
	public void aTimeoutTriggerFiresAfterItsTimeout()
	{
		Host host = new Host();
		SceneFileUtils.loadAndSet (host.game(), "sounds");
		host.framesUntil (() -> !Pool.paused.isEmpty());

		// "hum" starts as the scene gets ready, when "stop" starts its timer
		long started = Pool.plays.stream().filter (play -> play[0] != 0).findFirst().get()[1];
		long stopped = Pool.pausedAt.get (0) - started;
		// This brackets the 1 s timeout. A timer run by both steps would stop near 500 ms and fail
		// the lower bound.
		assertTrue ("stopped after " + stopped + " ms", stopped >= 800 && stopped < 2000);
		host.finish();
	}

	@Test
	public void musicPlaysAndPausesWithTheActivity()
	{
		Host host = new Host();
		// Set before the scene loads so that the music player is captured when it is created.
		ShadowMediaPlayer.setCreateListener ((player, shadow) -> music = player);
		SceneFileUtils.loadAndSet (host.game(), "music");
		host.framesUntil (() -> music != null && music.isPlaying());
		assertEquals (ShadowMediaPlayer.State.STARTED, shadowOf (music).getState());

		// Once pause returns, the player is already paused. Resume starts it again.
		host.glThread (() -> host.controller.pause());
		assertEquals (ShadowMediaPlayer.State.PAUSED, shadowOf (music).getState());
		host.controller.resume();
		assertEquals (ShadowMediaPlayer.State.STARTED, shadowOf (music).getState());

		// Finishing the activity frees the player, which leaves it in END.
		host.finish();
		assertEquals (ShadowMediaPlayer.State.END, shadowOf (music).getState());
	}

	/** Robolectric's SoundPool, giving each play a stream of its own: records its loop and time, and the paused streams and their times. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool
	{
		static final List<long[]> plays = new ArrayList<>();
		static final List<Integer> paused = new ArrayList<>();
		static final List<Long> pausedAt = new ArrayList<>();

		@Override
		@Implementation
		protected int _play (int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate)
		{
			// Keeps the loop count and the wall-clock time. The size returned is the stream id: 1
			// for the first play.
			plays.add (new long[] { loop, System.currentTimeMillis() });
			return plays.size();
		}

		@Implementation
		protected void pause (int streamId)
		{
			// Keeps the paused stream and when it was paused, so the timeout test can measure the
			// delay.
			paused.add (streamId);
			pausedAt.add (System.currentTimeMillis());
		}
	}
}
