/*
 * Receives Android key and touch callbacks and fans them out to registered listeners. Key events
 * are dispatched at once using a pooled event object. Touches are handed to InputMultitouch, which
 * queues them until pollEvents dispatches them through onPointerEvent. Both touch paths run only
 * while the app is ready. All listener list changes, and all dispatch through these paths, share
 * one lock, the Input itself.
 */
package io.syremex.app.input;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import io.syremex.api.DeviceSupport;
import io.syremex.api.pointer.PointerEvent;
import io.syremex.app.App;
import io.syremex.app.keyboard.KeyEvent;
import io.syremex.app.keyboard.KeyListener;
import io.syremex.app.keyboard.TextInputListener;
import io.syremex.app.pointer.PointerEventListener;
import io.syremex.collections.Array;
import io.syremex.collections.Pool;

import java.util.Iterator;

public class Input implements
		View.OnTouchListener, View.OnKeyListener, io.syremex.api.Input, PointerEventListener {

	private InputMultitouch inputMulti;
	private Vibrator vibrator;
	private Array<KeyListener> keyListeners;
	private Array<PointerEventListener> pointerListeners;
	private Pool<KeyEvent> keyEvents;
	/**
	 * Lock for the listener lists and touch handling; it is this object, so it is the same monitor
	 * as synchronizing on the Input.
	 */
	final Object sync;
	private App app;

	public Input(App app) {
		this.app = app;
		this.sync = this;
		inputMulti = new InputMultitouch(this);
		vibrator = (Vibrator) app.activity().getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Key events are reused: each onKey takes one from the pool and gives it back when
		// dispatch ends, so a listener must not keep it.
		keyEvents = new Pool<KeyEvent>(new KeyEvent[8], ()->  new KeyEvent());
		keyListeners = new Array<KeyListener>();
		pointerListeners = new Array<PointerEventListener>();
	}

	@Override
	public void free() {
		// Drops the listener lists, so free has to be the last call; add, remove and clear
		// afterwards have no lists to work on.
		synchronized (sync) {
			keyListeners = null;
			pointerListeners = null;
			inputMulti.free();
		}
		keyEvents = null;
	}

	@Override
	public void clear() {
		synchronized (sync) {
			keyListeners.clear();
			pointerListeners.clear();
		}
	}

	@Override
	public void cancel() {
		synchronized (sync) {
			inputMulti.reset();
		}
	}

	@Override
	public void addPointerListener(final PointerEventListener l) {
		synchronized (sync) {
			pointerListeners.add(l);
		}
	}

	@Override
	public void removePointerListener(final PointerEventListener l) {
		synchronized (sync) {
			pointerListeners.remove(l);
		}
	}

	@Override
	public void addKeyListener(final KeyListener l) {
		synchronized (sync) {
			keyListeners.add(l);
		}
	}

	@Override
	public void removeKeyListener(final KeyListener l) {
		synchronized (sync) {
			keyListeners.remove(l);
		}
	}

	public final void pollEvents() {
		synchronized (sync) {
			if (app.ready) {
				inputMulti.pollEvents();
			}
		}
	}

	@Override
	public void onPointerEvent(PointerEvent e) {
		final Iterator<PointerEventListener> l = pointerListeners.iterator();
		// Listeners are called in registration order until one stops propagation; the caller holds
		// the lock when this runs from pollEvents.
		while (l.hasNext() && e.propagate()) {
			l.next().onPointerEvent(e);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, android.view.KeyEvent e) {
		synchronized (sync) {
			if (!keyListeners.isEmpty()) {
				final KeyEvent ke = keyEvents.get();
				ke.set(e.getKeyCode(), e.getAction(), e.getModifiers());
				final Iterator<KeyListener> l = keyListeners.iterator();
				while (l.hasNext() && ke.propagate()) {
					l.next().onKeyEvent(ke);
				}
				keyEvents.free(ke);
			}
		}
		// Returning false leaves the key to the view's normal handling, even when a listener
		// consumed it.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		synchronized (sync) {
			if (app.ready) {
				return inputMulti.onTouch(v, e);
			}
		}
		return false;
	}

	@Override
	public void vibrate(int duration) {
		vibrator.vibrate(duration);
	}

	@Override
	public DeviceSupport support() {
		return new DeviceSupport() {
			@Override
			public boolean keyboard() {
				// True only for a QWERTY hardware keyboard; tactile counts any touchscreen kind
				// above NOTOUCH.
				return app.activity().getResources()
						.getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
			}

			@Override
			public boolean tactile() {
				return app.activity().getResources()
						.getConfiguration().touchscreen > Configuration.TOUCHSCREEN_NOTOUCH;
			}

			@Override
			public boolean vibrator() {
				return true;
			}

			@Override
			public boolean joystick() {
				return false;
			}

			@Override
			public boolean mouse() {
				return false;
			}

			@Override
			public boolean accelerometer() {
				return false;
			}

			@Override
			public boolean gyroscope() {
				return false;
			}
		};
	}

	@Override
	public void addTextListener(TextInputListener l) {

	}

	@Override
	public void removeTextListener(TextInputListener l) {

	}
}
