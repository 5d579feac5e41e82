package io.syremex.app;

import android.os.SystemClock;
import android.view.MotionEvent;

import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part under Robolectric, which creates no GL surface: launches GameActivity,
 * plays the GL thread (surface created and changed at the window's size, frames at the loop's
 * pace), passes taps and Back presses, and tells what a person would see.
 */
public class Host
{
	/* Fields ................................... */
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final Canvas canvas;
	private long clock = System.currentTimeMillis();

	/* Constructor .............................. */
	public Host()
	{
		controller = Robolectric.buildActivity (GameActivity.class).setup();
		activity = controller.get();
		canvas = activity.findViewById (activity.getResources().getIdentifier ("syremex_view", "id", activity.getPackageName()));

		canvas.onSurfaceCreated (null, null);
		canvas.onSurfaceChanged (null, canvas.getWidth() > 0 ? canvas.getWidth() : canvas.size().width,
				canvas.getHeight() > 0 ? canvas.getHeight() : canvas.size().height);
	}

	/* Host ..................................... */
	public GameInstance game()
	{
		return (GameInstance) activity.app;
	}

	/** Draws frames for the given time at the pace of the game's loop, as the GL thread does. */
	public void frames (long millis)
	{
		long end = System.currentTimeMillis() + millis;

		do {
			frame();
			int fps = (game().loop() == null) ? 0 : game().loop().fps();
			sleep ((fps > 0) ? 1000 / fps : 16);
		} while (System.currentTimeMillis() < end);
	}

	/** Draws frames until the condition holds, for ten seconds at most: scenes load on other threads. */
	public void framesUntil (BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10_000;

		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			frames (16);
		}
	}

	/** One frame; the UI thread then runs what was posted to it, its clock kept at the real time. */
	public void frame()
	{
		canvas.onDrawFrame (null);

		long now = System.currentTimeMillis();
		ShadowLooper.idleMainLooper (now - clock, TimeUnit.MILLISECONDS);
		clock = now;
	}

	/** A finger down and up at the given window pixel; the next frame delivers it. */
	public void tap (float x, float y)
	{
		long now = SystemClock.uptimeMillis();

		canvas.dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		canvas.dispatchTouchEvent (MotionEvent.obtain (now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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

		StringBuilder b = new StringBuilder ("screen: ").append (screen.sceneName());
		SceneScreen overlay = screen.overlay();

		if (overlay != null) {
			b.append (", overlay: ").append (overlay.sceneName());
		}

		b.append ("\n  shows:");
		shows (screen.scene().root(), b);

		if (overlay != null && overlay.scene() != null) {
			b.append ("\n  overlay shows:");
			shows (overlay.scene().root(), b);
		}

		return b.toString();
	}

	private static void shows (SceneNode node, StringBuilder b)
	{
		if (node == null || !node.isEnabled()) {
			return;
		}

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
