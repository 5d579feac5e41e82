/*
 * GL view that is at once the renderer and an activity lifecycle listener, handing the app's
 * lifecycle between the UI and GL threads. start configures an ES 2 context that renders
 * continuously. The first surface creation calls app.load, and each frame then acts on the shared
 * state. In the Running state a frame runs queued tasks, app.next and input polling. When the UI
 * thread's onPause sets OnPause and blocks on sync, the GL thread pauses the app and sets Idle to
 * release it, and it also tears the app down if the activity is finishing.
 */
package io.syremex.app;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import io.syremex.graphics.context.OpenGL;
import io.syremex.log.Logger;
import io.syremex.math.dimension.Size;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Canvas extends GLSurfaceView implements GLSurfaceView.Renderer, io.syremex.api.Canvas, ActivityLifecycle 
{
	/* Fields ................................... */
	private App app;
	private final int clearMask;
	private final Object sync = new Object();
	/**
	 * Init until the first surface, Running while frames run, OnPause when the UI thread requests
	 * a pause, and Idle once the GL thread has paused the app.
	 */
	private State state = State.Init;
	private Size buffer = new Size();
	private Size size = new Size();
	/**
	 * True means the next surface creation loads the app. It is set only at creation and after
	 * teardown on finishing, so a recreated surface after a plain pause does not reinitialize.
	 */
	private volatile boolean reload = true;
	
	/** Constructor ............................. */
	public Canvas (Context context)
	{
		super (context);
		clearMask = GLES20.GL_COLOR_BUFFER_BIT;
	}

	public Canvas (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		clearMask = GLES20.GL_COLOR_BUFFER_BIT;
	}
	
	public void start (App app)
	{
		this.app = app;
		
		// Needs this.app assigned first, since setSize reads the display through app.activity().
		setSize();
		
		getHolder().setFormat (7);
		setEGLContextClientVersion (2);
		
		// set flags
		int flags = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE|android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		
		setSystemUiVisibility (flags);
		setSystemUiVisibility (android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|android.view.View.SYSTEM_UI_FLAG_FULLSCREEN|android.view.View.SYSTEM_UI_FLAG_IMMERSIVE);
		setRenderer (this);
		setFocusableInTouchMode (true);
		setPreserveEGLContextOnPause (true);
		setRenderMode (RENDERMODE_CONTINUOUSLY);
	}

	private void setSize()
	{
		Point point = new Point();
		
		app.activity().getWindowManager().getDefaultDisplay().getSize (point);

		size.set (point.x, point.y);
		// Buffer and size both hold the display size until onSurfaceChanged reports the real
		// surface.
		buffer.set (size);
	}
	
	/** Renderer callback ....................... */
	@Override
	public void onSurfaceCreated (GL10 gl, EGLConfig config)
	{
		synchronized (sync) {
			
			if (reload) {

				app.load();
				reload = false;
			}
			
			state = State.Running;
		}
	}

	@Override
	public void onSurfaceChanged (GL10 gl, int width, int height)
	{
		buffer.set (width, height);
		size.set (width, height);

		app.resize (width, height);
	}
	
	// pauses audio; the surface is kept while the app is running
	@Override
	public void surfaceDestroyed (SurfaceHolder holder)
	{
		app.audio().pause();
		
		synchronized (sync) {
			
			// While Running, it returns before super, so GLSurfaceView is not told the surface
			// went away; otherwise reload is cleared before the normal destroy.
			if (state == State.Running) {
				return;
			}

			reload = false;
		}
		
		super.surfaceDestroyed (holder);
	}

	@Override
	public void onDrawFrame (GL10 gl)
	{
		switch (state) {
			case Running: {
				
				// Queued tasks run before app.next, so work posted from other threads is applied
				// before this frame's logic.
				app.queue.next();
				app.next();

				app.input().pollEvents();
				
				break;
			}

			case OnPause: {
				
				app.onPause();

				// Wakes the UI thread blocked in onPause; the teardown below runs after that
				// thread is released.
				sync();

				if (app.activity().isFinishing()) {
				
					app.queue.cancel();
				
					app.onStop();
					app.onDestroy();
				
					// Forces the next onSurfaceCreated to call load again, with a fresh queue.
					reload = true;
				}
				
				break;
			}
		}
	}

	private void sync()
	{
		synchronized (sync) {
			state = State.Idle;
			sync.notifyAll();
		}
	}
	
	/* GLSurfaceView */
	@Override
	public void onPause()
	{
		synchronized (sync) {
			// Before the first surface no frame runs and no app is loaded yet, so nothing waits.
			if (state != State.Init) state = State.OnPause;
			// After waitEvents(true) frames run only on request.
			requestRender();

			// Loops until the GL thread's OnPause frame moves the state to Idle; from Init the
			// state never becomes OnPause, so there is no wait.
			while (state == State.OnPause) {
				try {
					sync.wait();
				} catch (InterruptedException e) {
					Logger.trace ("android:lifecycle", "Canvas #onPause", e);
				}
			}
		}

		super.onPause();
	}

	// GLSurfaceView
	@Override
	public void onResume()
	{
		synchronized (sync) {
			// Only a completed pause (Idle) resumes the app here; the first start is resumed by
			// load itself.
			if (state == State.Idle) {
				state = State.Running;
				app.onResume();
			}
		}
		
		super.onResume();
	}

	/* ActivityLifecycle */
	@Override
	public void onStart()
	{
	}
	
	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
	}
	
	/* ActivityLifecycle : back pressed */
	@Override
	public void onBackPressed()
	{
		// Routed through the GL task queue and then back to the UI thread by App.onBackPressed;
		// the press is dropped if the queue does not exist yet.
		app.queue (app::onBackPressed);
	}

	/* Mutator/Accessors */
	@Override
	public final void clear()
	{
		OpenGL.glClear (clearMask);
	}

	@Override
	public void waitEvents (boolean b)
	{
		// True renders only on requestRender, which is why onPause requests a frame.
		setRenderMode (b ? RENDERMODE_WHEN_DIRTY : RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public Size size()
	{
		return size;
	}

	@Override
	public Size buffer()
	{
		return buffer;
	}

	@Override
	public void fullscreen (boolean b)
	{
	}
	
	enum State
	{
		Init, Running, OnPause, Idle; 
	}

}
