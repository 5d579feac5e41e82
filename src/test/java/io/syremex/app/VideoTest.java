package io.syremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import io.syremex.events.BlockingChannel;
import io.syremex.game.api.video.ExternalPlayer;
import io.syremex.game.video.CutSceneVideoPlayer;
import io.syremex.tasks.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The Video plugin, loaded by GameActivity from SyremexPlugins, answers CutSceneVideoPlayer's
 * request with a player that plays an asset full screen with MediaPlayer and tells its listener.
 * Needs the test asset videos/intro.mp4 (any small file; the media is described to
 * ShadowMediaPlayer below).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
	private static final String VIDEO = "videos/intro.mp4";
	private static final int DURATION = 1000;

	/* Fields ................................... */
	private GameActivity activity;
	private MediaPlayer mediaPlayer;
	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity (GameActivity.class).setup().get();

		// Each openFd gives a new FileDescriptor, so data sources are told apart by the asset's
		// offset in the apk.
		DataSource.setFileDescriptorTransform ((fd, offset) -> "asset@" + offset);

		AssetFileDescriptor asset = activity.getAssets().openFd (VIDEO);
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
				new ShadowMediaPlayer.MediaInfo (DURATION, 0));
		asset.close();

		ShadowMediaPlayer.setCreateListener ((player, shadow) -> mediaPlayer = player);
	}

	@Test
	public void playsAnAssetAndTellsTheListener()
	{
		runQueuedTasks();

		CutSceneVideoPlayer player = play ("asset:///" + VIDEO, false);

		// The player is shown over the game's content with the asset loaded.
		SurfaceView view = videoView();
		assertNotNull (view);
		assertEquals (ShadowMediaPlayer.State.INITIALIZED, shadowOf (mediaPlayer).getState());

		surfaceCreated (view);
		shadowOf (Looper.getMainLooper()).idle();

		assertEquals (ShadowMediaPlayer.State.STARTED, shadowOf (mediaPlayer).getState());
		assertEquals (List.of ("started"), heard);

		shadowOf (Looper.getMainLooper()).idleFor (Duration.ofMillis (DURATION));
		shadowOf (Looper.getMainLooper()).idle();

		assertEquals (ShadowMediaPlayer.State.END, shadowOf (mediaPlayer).getState());
		assertEquals (List.of ("started", "finished"), heard);
		assertNull (videoView());
		assertFalse (player.isAvailable());
	}

	@Test
	public void aTapEndsACancelableVideo()
	{
		runQueuedTasks();

		play ("asset:///" + VIDEO, true);

		SurfaceView view = videoView();
		surfaceCreated (view);
		shadowOf (Looper.getMainLooper()).idle();

		view.performClick();
		shadowOf (Looper.getMainLooper()).idle();

		assertEquals (ShadowMediaPlayer.State.END, shadowOf (mediaPlayer).getState());
		assertEquals (List.of ("started", "finished"), heard);
		assertNull (videoView());
	}

	/* Helpers .................................. */

	/** What PlayVideo.performAction does with the player. */
	private CutSceneVideoPlayer play (String uri, boolean cancelable)
	{
		CutSceneVideoPlayer player = new CutSceneVideoPlayer (uri);
		assertTrue ("no player answered the request", player.isAvailable());

		player.setListener (new ExternalPlayer.PlaybackListener() {
			@Override
			public void onStarted()
			{
				heard.add ("started");
			}

			@Override
			public void onFinished()
			{
				heard.add ("finished");
			}
		});

		player.show (cancelable);
		return player;
	}

	/**
	 * CutSceneVideoPlayer hands the listener's calls to the game loop as tasks on the internal
	 * channel; no game runs here (no GL surface), so they run at once. A test with a running scene
	 * drops this and draws frames instead.
	 */
	private void runQueuedTasks()
	{
		BlockingChannel.open ("sx:i:c").listen ("QUEUE", e -> ((Task) e.getData()).run());
	}

	/** The video's view: a plain SurfaceView on the activity's content, beside the GL Canvas. */
	private SurfaceView videoView()
	{
		ViewGroup content = activity.findViewById (android.R.id.content);

		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt (i).getClass() == SurfaceView.class) {
				return (SurfaceView) content.getChildAt (i);
			}
		}

		return null;
	}

	/** Robolectric creates no surfaces, so the holder's callbacks are called as Android would. */
	private static void surfaceCreated (SurfaceView view)
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf (view).getFakeSurfaceHolder();

		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated (holder);
		}
	}
}
