package io.syremex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The Android host's part under Robolectric, which creates no GL surface: launches GameActivity,
 * plays the GL thread (surface created and changed at the window's size, frames at the loop's
 * pace), passes taps and Back presses, and tells what a person would see. It also plays the
 * device's part for media: the sounds, music and videos under the assets are described to
 * Robolectric's MediaPlayer and MediaMetadataRetriever, a WAV lasting its own length and other
 * media {@link #MEDIA} ms.
 */
public class Host
{
	/* Fields ................................... */
	public static final int MEDIA = 5000;

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final Canvas canvas;
	private long clock;
	private final Set<SurfaceView> surfaces = new HashSet<>();

	/* Constructor .............................. */
	public Host()
	{
		// Each openFd gives a new FileDescriptor, so data sources are told apart by the asset's
		// offset in the apk.
		DataSource.setFileDescriptorTransform ((fd, offset) -> "asset@" + offset);
		// Media are described before the activity is built, so their durations are known before
		// the game can open any of them.
		describe (RuntimeEnvironment.getApplication().getAssets(), "sounds");
		describe (RuntimeEnvironment.getApplication().getAssets(), "videos");

		controller = Robolectric.buildActivity (GameActivity.class).setup();
		activity = controller.get();
		// The view is found by its resource name in the app's package.
		canvas = activity.findViewById (activity.getResources().getIdentifier ("syremex_view", "id", activity.getPackageName()));

		// Created, then changed, the order GLSurfaceView keeps. When layout leaves the view 0 wide
		// or high, the size from canvas.size() is used.
		canvas.onSurfaceCreated (null, null);
		canvas.onSurfaceChanged (null, canvas.getWidth() > 0 ? canvas.getWidth() : canvas.size().width,
				canvas.getHeight() > 0 ? canvas.getHeight() : canvas.size().height);
		// The UI thread's clock follows the real time from here, so media last their length.
		clock = System.currentTimeMillis();
	}

	/* Host ..................................... */
	public GameInstance game()
	{
		return (GameInstance) activity.app;
	}

	/** Draws frames for the given time at the pace of the game's loop, as the GL thread does. */
	public void frames (long millis)
	{
		// A do-while loop, so at least one frame is drawn even for 0 ms.
		long end = System.currentTimeMillis() + millis;

		do {
			frame();
			int fps = (game().loop() == null) ? 0 : game().loop().fps();
			// One frame period: 60 fps gives 1000 / 60 = 16 ms. With no loop yet, or 0 fps, it is
			// 16 ms.
			sleep ((fps > 0) ? 1000 / fps : 16);
		} while (System.currentTimeMillis() < end);
	}

	/** Draws frames until the condition holds, for ten seconds at most: scenes load on other threads. */
	public void framesUntil (BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10_000;

		// After ten seconds it returns without failing, and the condition may still be false.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			frames (16);
		}
	}

	/**
	 * One frame; the UI thread then runs what was posted to it, its clock kept at the real time, and
	 * the surface of a plain SurfaceView laid over the game (a video's) is created, as Android would.
	 */
	public void frame()
	{
		canvas.onDrawFrame (null);

		long now = System.currentTimeMillis();
		// Advances the main looper by the real time since the last frame, so delayed posts come
		// due as they would on a device.
		ShadowLooper.idleMainLooper (now - clock, TimeUnit.MILLISECONDS);
		clock = now;

		SurfaceView video = videoView();
		// add is false for a view already seen, so surfaceCreated reaches each video view once.
		if (video != null && surfaces.add (video)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf (video).getFakeSurfaceHolder();
			// A copy, so a callback that adds or removes callbacks doesn't break the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<> (holder.getCallbacks())) {
				callback.surfaceCreated (holder);
			}
		}
	}

	/** The video's view: a plain SurfaceView on the activity's content, beside the GL Canvas. */
	public SurfaceView videoView()
	{
		ViewGroup content = activity.findViewById (android.R.id.content);

		for (int i = 0; i < content.getChildCount(); i++) {
			// Exact class only: subclasses of SurfaceView are skipped.
			if (content.getChildAt (i).getClass() == SurfaceView.class) {
				return (SurfaceView) content.getChildAt (i);
			}
		}

		return null;
	}

	/** A finger down and up at the given window pixel, on the topmost view there (the game's, or a video's); the next frame delivers it. */
	public void tap (float x, float y)
	{
		ViewGroup content = activity.findViewById (android.R.id.content);
		// Both events share this down time, and the up is stamped 50 ms later.
		long now = SystemClock.uptimeMillis();

		content.dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		content.dispatchTouchEvent (MotionEvent.obtain (now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	public void back()
	{
		activity.onBackPressed();
		frame();
	}

	/** Pauses, stops and destroys the activity; the GL thread's part of the pause runs beside it. */
	public void finish()
	{
		activity.finish();
		// Ends with the activity destroyed.
		glThread (() -> controller.pause().stop().destroy());
	}

	/** Runs a lifecycle step while another thread draws frames, as Canvas.onPause waits for them. */
	public void glThread (Runnable step)
	{
		final boolean[] done = { false };
		Thread gl = new Thread (() -> {
			while (!done[0]) {
				canvas.onDrawFrame (null);
				sleep (5);
			}
		});

		gl.start();

		try {
			step.run();
		} finally {
			done[0] = true;
			try { gl.join(); } catch (InterruptedException e) {}
		}
	}

	/** What a person would see: the current screen's scene, its overlay and the nodes that show. */
	public String screen()
	{
		SceneScreen screen = game().currentScreen();

		if (screen == null) {
			return "screen: none";
		}

		// For example "screen: main\n  shows: background wheel play".
		StringBuilder b = new StringBuilder ("screen: ").append (screen.sceneName());
		SceneScreen overlay = screen.overlay();

		if (overlay != null) {
			b.append (", overlay: ").append (overlay.sceneName());
		}

		b.append ("\n  shows:");
		shows (screen.scene().root(), b);

		// The overlay's scene may be null; then only its name is shown.
		if (overlay != null && overlay.scene() != null) {
			b.append ("\n  overlay shows:");
			shows (overlay.scene().root(), b);
		}

		return b.toString();
	}

	private static void describe (AssetManager assets, String dir)
	{
		try {
			for (String name : assets.list (dir)) {
				String path = dir + "/" + name;
				// A folder lists its entries and a file lists none, so an empty folder is taken as
				// a file too.
				if (assets.list (path).length > 0) {
					describe (assets, path);
					continue;
				}

				AssetFileDescriptor asset = assets.openFd (path);
				// Through the transform above, this source is named "asset@" plus the offset, so
				// any later openFd of the same asset maps to it.
				DataSource source = DataSource.toDataSource (asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				asset.close();

				int duration = MEDIA;
				try (InputStream in = new BufferedInputStream (assets.open (path))) {
					AudioFileFormat wav = AudioSystem.getAudioFileFormat (in);
					// Frames over frame rate. beep.wav's 1600 frames at 8000 Hz give 1600 * 1000 /
					// 8000 = 200 ms. Anything AudioSystem can't read keeps MEDIA ms.
					duration = (int) (wav.getFrameLength() * 1000L / wav.getFormat().getFrameRate());
				} catch (UnsupportedAudioFileException e) {}

				ShadowMediaPlayer.addMediaInfo (source, new ShadowMediaPlayer.MediaInfo (duration, 0));
				// The player and the retriever get the same duration.
				ShadowMediaMetadataRetriever.addMetadata (source, MediaMetadataRetriever.METADATA_KEY_DURATION, Integer.toString (duration));
			}
		} catch (IOException e) {
			throw new RuntimeException (e);
		}
	}

	private static void shows (SceneNode node, StringBuilder b)
	{
		// A disabled node hides its whole subtree.
		if (node == null || !node.isEnabled()) {
			return;
		}

		// A node is listed only when its sprite is drawable and not fully transparent.
		if (node.hasSprite() && node.sprite().drawable() && node.sprite().opacity > 0) {
			b.append (' ').append (node.name());
		}

		if (node.hasChildren()) {
			for (SceneNode child : node.children()) {
				shows (child, b);
			}
		}
	}

	private static void sleep (long millis)
	{
		try { Thread.sleep (millis); } catch (InterruptedException e) {}
	}
}
