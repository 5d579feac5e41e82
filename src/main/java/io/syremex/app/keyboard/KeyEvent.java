package io.syremex.app.keyboard;

import io.syremex.lang.interfaces.Event;

/** A key event; instances are pooled and reused for every key press. */
public final class KeyEvent implements Event
{
	/** The pool slot of this event. */
	private int index;

	/** The key code, a raw android.view.KeyEvent value. */
	private int keyCode;

	/** The key action: 0 key down, 1 key up, as android.view.KeyEvent. */
	private int action;

	/** The meta state flags of the modifier keys. */
	private int modifiers;

	/** Denotes whether this key event should be passed to all subsequent listeners. */
	private boolean propagate = true;

	/**
	 * Sets the properties of this key event. Propagation is reset, so a reused event never carries
	 * a stop from its previous dispatch.
	 */
	public final void set(final int keyCode, final int action, final int modifiers)
	{
		this.keyCode = keyCode;
		this.action = action;
		this.modifiers = modifiers;
		propagate = true;
	}

	/**
	 * Compare with the KEYCODE_ constants of android.view.KeyEvent.
	 */
	public final int keyCode() { return keyCode; }

	public final int action() { return action; }

	public final int modifiers() { return modifiers; }

	@Override
	public final boolean propagate() { return propagate; }

	/** Stops this event from being passed to the remaining listeners. */
	@Override
	public final void stop() { propagate = false; }

	@Override
	public final int index() { return index; }

	@Override
	public final void index(final int index) { this.index = index; }
}
