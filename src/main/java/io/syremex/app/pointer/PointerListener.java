package io.syremex.app.pointer;

import io.syremex.lang.interfaces.Listener;

/**
 * Classes inherit this interface if they want to receive pointer events.
 */
public interface PointerListener extends Listener
{
	/**
	 * This method is called for every pointer press, performed by touching the screen or pressing the
	 * mouse. A <code>boolean</code> return value declares if this event should be passed on to the next
	 * downstream.
	 *
	 * @param pointer
	 * the coordinates of the respective <code>PointerEvent</code> which was fired.
	 */
	boolean onPointerDown(final Pointer pointer);

	/**
	 * This method is called for every pointer release, performed by ending a touch or releasing a mouse
	 * button. A <code>boolean</code> return value declares if this event should be passed on to the next
	 * downstream.
	 *
	 * @param pointer
	 * the coordinates of the respective <code>PointerEvent</code> which was fired.
	 */
	boolean onPointerUp(final Pointer pointer);

	/**
	 * This method is called for every pointer movement. A <code>boolean</code> return value declares if
	 * this event should be passed on to the next downstream.
	 *
	 * @param pointer
	 * the coordinates of the respective <code>PointerEvent</code> which was fired.
	 */
	boolean onPointerMove(final Pointer pointer);
}
