package io.syremex.app.pointer;

import io.syremex.math.algorithms.sorting.Sortable;

/** Represents a generic pointer event of a touch display or the mouse. */
public final class PointerEvent implements io.syremex.api.pointer.PointerEvent, Sortable
{
	/** The pointer associated with this event. */
	private Pointer pointer = new Pointer();

	/** The sorting index of this event. */
	private int index;

	/** The pointer action performed. */
	public int action;

	/** The pointer id. */
	public int id;

	/** Additional Object carrying some data if set. */
	public Object data;

	/** Denotes whether this event has been used by a listener. */
	public boolean used = false;

	/** Denotes whether this pointer event should be propagated to all subsequent listeners. */
	public boolean propagate = true;

	/**
	 * Sets some basic properties of this pointer event.
	 *
	 * @param action the pointer action performed.
	 * @param x a floating point value representing the x screen coordinate.
	 * @param y a floating point value representing the y screen coordinate.
	 */
	public final void set(final int action, final float x, final float y)
	{
		// Every call resets propagation, the used flag and the id, so a reused event never carries
		// state from its previous dispatch.
		this.action = action;
		pointer.to(x, y);

		propagate = true;
		used = false;
		// The id is cleared to -1 here, so setId must be called after set or the pointer id is
		// lost.
		id = -1;
	}

	/**
	 * Sets the pointer id for this <code>PointerEvent</code>.
	 * @param id the pointer id to set.
	 */
	public final void setId(final int id) { this.id = id; }

	/**
	 * Sets whether this event is considered used.
	 *
	 * @param used <code>boolean</code> to denote if this event was processed by some kind of observer.
	 */
	public final void setUsed(final boolean used) { this.used = used; }

	/**
	 * Determines whether this <code>PointerEvent</code> is currently used by some kind of implementation
	 * by calling its {@link #setUsed(boolean)} method. This can be used to declare if this event still
	 * needs to be processed by subsequent event listeners.
	 *
	 * @return <code>true</code> if this event is currently processed; <code>false</code> otherwise.
	 */
	public final boolean used() { return used; }

	/**
	 * Sets some optional data object that may carry different kinds of information. The user should take
	 * care of identifying and casting correctly then.
	 *
	 * @param data An object carrying some data.
	 */
	@Override
	public final void setData(final Object data) { this.data = data; }

	/**
	 * Gets the {@link Pointer} associated with this <code>PointerEvent</code>.
	 *
	 * @return the {@link Pointer} associated with this event.
	 */
	@Override
	public final Pointer pointer() { return pointer; }

	/**
	 * Gets the data object set for this <code>PointerEvent</code>. In case no data object has been
	 * set, this will return <code>null</code>.
	 *
	 * @return the optional data <code>Object</code>.
	 */
	@Override
	public final Object getData() { return data; }

	/**
	 * Gets the pointer action performed for this <code>PointerEvent</code>. The according identifiers for
	 * all available actions can be found by looking at the constants of {@link PointerAction}.
	 *
	 * @return the type of <code>PointerAction</code>.
	 */
	@Override
	public final int action() { return action; }

	/**
	 * Gets the id of the touch event registered.
	 *
	 * @return the pointer id.
	 */
	@Override
	public final int id() { return id; }

	/**
	 * Gets the button pressed by the user. This always reports <code>PointerButton.LEFT</code>.
	 *
	 * @return the index of the respective clicked button.
	 */
	@Override
	public final int button() { return 0; }

	/**
	 * Determines if this <code>PointerEvent</code> should be propagated to all subsequent registered
	 * {@link PointerListener}s.
	 *
	 * @return <code>true</code> if this event should be passed on; <code>false</code> otherwise.
	 */
	@Override
	public final boolean propagate() { return propagate; }

	/** Stops this event from being propagated by the underlying event dispatcher. */
	@Override
	public final void stop() { propagate = false; }

	/**
	 * The index is stored for the sorting code and is not read elsewhere in this class.
	 */
	@Override
	public final void index(final int index) { this.index = index; }

	@Override
	public final int index() { return index; }

	/**
	 * Events sort by their action value, so with the PointerAction constants presses come before
	 * moves and moves before releases.
	 */
	@Override
	public int sortingValue() { return action; }
}
