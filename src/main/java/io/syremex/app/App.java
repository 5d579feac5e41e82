/*
 * Abstract base of an Android app, driven by Canvas on the GL thread. setActivity creates the
 * activity-bound Files and Audio, setCanvas creates Input and registers it for key and touch
 * events, and launch starts the canvas. Canvas then calls load on the first surface, which builds
 * the task queue and runs init, onStart and onResume in that order. On each running frame Canvas
 * runs the task queue before next, so work queued from other threads through the queue methods
 * runs on the GL thread. Tasks queued before load are dropped, because the queue is still null.
 */
package io.syremex.app;

import io.syremex.app.audio.Audio;
import io.syremex.app.input.Input;
import io.syremex.graphics.context.OGL;
import io.syremex.tasks.Task;
import io.syremex.tasks.TaskQueue;

public abstract class App implements io.syremex.api.App
{
	/* Fields ................................... */
	private AppActivity activity;
	private Audio audio;
	private Canvas canvas;
	private Files files;
	private Input input;
	/**
	 * Package-private so Canvas can run and cancel it per frame; null until load, and each load
	 * replaces it with a new queue of capacity 128.
	 */
	TaskQueue queue;
	public boolean ready;
	
	/* Constructor .............................. */
	public App()
	{
		this (null);
	}

	public App(AppActivity activity)
	{
		this.activity = activity;
		ready = false;
	}

	/**
	 * Must run before load, because onResume, which load calls, uses the audio created here.
	 */
	void setActivity (AppActivity activity)
	{
		this.activity = activity;
		files = new Files (activity);
		audio = new Audio (activity);
	}
	
	public void setCanvas (Canvas canvas)
	{
		this.canvas = canvas;	
		
		// A new Input is made on every call and becomes both the key and the touch listener of the
		// given canvas.
		this.input = new Input (this);
		
		canvas.setOnKeyListener (input);
		canvas.setOnTouchListener (input);
	}
	
	synchronized void load()
	{
		OGL.free();
		
		queue = new TaskQueue (128);

		init();
		onStart();
		onResume();

		ready = true;
	}
	
	public void empty()
	{
		queue.cancel();
	}
	
	public void onBackPressed()
	{	
		// Canvas queues this method onto the GL thread, so it hops back to the UI thread to run
		// the activity's default back handling.
		activity.runOnUiThread (() -> {
			activity.propagateOnBackPressed();
		});
	}

	protected void onResume()
	{
		audio.resume();
		resume();
	}

	protected void onPause()
	{
		audio.forcePause();
		pause();
	}

	protected void onDestroy()
	{
		audio.free();
		free();
	}
	
	/* Mutator/Accessors ........................ */
	public Files files() { return files; }
	public Input input() { return input; }
	public Canvas canvas() { return canvas; }
	public Audio audio() { return audio; }
	public final Device device() { return Device.Android; }
	
	/* Mutator/Accessors : Utils ................ */
	public void queue (Task task) { if (queue != null) queue.add (task); }

	/* Queue(From thread to glcontext) */
	public void queue (final Runnable r)
	{
		if (queue == null) {
			return;
		}
		
		queue.add (new Task (true, true) { 

			@Override
			public void run()
			{
				r.run();
			}
		});
	}
	
	/* Queue after a moment */
	public void queue (final Runnable runnable, final int delay)
	{
		// Polls each time the queue runs it and fires once the delay has passed since creation.
		// Example: a delay of 500 created at t=1000 runs the runnable and calls finish on the
		// first pass at or after t=1500.
		queue (new Task (false, true) {

			private long start = System.currentTimeMillis();

			@Override
			public void run()
			{
				if( System.currentTimeMillis() - start >= delay ) {
					runnable.run();
					finish();
				}
			}
		});
	}
	
	public void launch (AppManifest manifest)
	{
		// Requires setCanvas first; canvas.start keeps this app and configures the GL view.
		canvas.start (this);
	}

	public AppActivity activity()
	{
		return activity;
	}

	@Override
	public Object context()
	{
		return activity;
	}

	@Override
	public void context (Object object)
	{
		// Throws ClassCastException for anything that is not an AppActivity, and unlike
		// setActivity it does not recreate files or audio.
		activity = (AppActivity) object;
	}

	@Override
	public App app()
	{
		return this;
	}
	
	/* Utils .................................... */
	public abstract void free();
	public abstract void init();
	public abstract void next();

	protected void onStart() {}
	protected void onStop() {}
		
	public abstract void pause();
	public abstract void resize (int w, int h);
	public abstract void resume();
	
	public void exit() {}
	public void setGLContext() {}
}
