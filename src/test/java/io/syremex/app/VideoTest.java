package io.syremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Video plugin, loaded by GameActivity from SyremexPlugins, answers the request of the
 * cut-scene's PlayVideo (TestScenes) with a player that plays videos/intro.mp4 full screen with
 * MediaPlayer; when it ends, by itself or by a tap, PlayVideo resets the scene, which goes on. The
 * media is described by the Host, as under the start.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
	/* Fields ................................... */
	private Host host;
	private MediaPlayer mediaPlayer;

	@Before
	public void setUp() throws Exception
	{
		host = new Host();
		// Set before the scene loads so that the player the plugin creates is captured; its state
		// is then read through the shadow.
		ShadowMediaPlayer.setCreateListener ((player, shadow) -> mediaPlayer = player);

		// The cut-scene's PlayVideo starts the video once the scene is ready.
		SceneFileUtils.loadAndSet (host.game(), "cutscene");
		// The video view appears only after PlayVideo has asked for the video, some frames after
		// the load.
		host.framesUntil (() -> host.videoView() != null);
		assertEquals ("cutscene", host.game().<SceneScreen>currentScreen().sceneName());

		// One more frame, and the player has started.
		host.frame();
		assertEquals (ShadowMediaPlayer.State.STARTED, shadowOf (mediaPlayer).getState());
	}

	@Test
	public void playVideoPlaysItsAssetThenTheSceneGoesOn()
	{
		// Advancing the main looper by the media's length in milliseconds lets the shadow player
		// reach its end.
		shadowOf (Looper.getMainLooper()).idleFor (Duration.ofMillis (Host.MEDIA));
		host.framesUntil (() -> host.screen().startsWith ("screen: second"));

		assertEquals (ShadowMediaPlayer.State.END, shadowOf (mediaPlayer).getState());
		assertNull (host.videoView());
		assertEquals ("screen: second\n  shows: end", host.screen());
	}

	@Test
	public void aTapEndsACancelableVideo()
	{
		// No looper time passes here: the click alone ends the video early.
		host.videoView().performClick();
		host.framesUntil (() -> host.screen().startsWith ("screen: second"));

		assertEquals (ShadowMediaPlayer.State.END, shadowOf (mediaPlayer).getState());
		assertNull (host.videoView());
		assertEquals ("screen: second\n  shows: end", host.screen());
	}
}
