package io.syremex.app.pointer;

import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Vector;

/** Represents the position of a pointer of a touch display or the mouse. */
public class Pointer extends Vector
{
	/** The actual pointer event that was fired by the user input. */
	public io.syremex.api.pointer.PointerEvent event;

	/**
	 * Determines if this pointer is within the bounds of a <code>Rectangle</code>.
	 *
	 * @param area The area of which the containment of this point should be determined.
	 * @return <code>true</code> if this is within the given <code>area</code>; <code>false</code>
	 * otherwise.
	 */
	public final boolean inside(final Rectangle area) { return area.inside(this); }

	/**
	 * Sets the properties of this <code>Pointer</code> to the given <code>pointer</code>. Note that
	 * this also assigns the underlying {@link io.syremex.api.pointer.PointerEvent} to this vector.
	 *
	 * @param pointer the source <code>Pointer</code>.
	 */
	public final void set(final Pointer pointer)
	{
		// The event reference is shared with the source rather than copied, so both pointers then
		// refer to the same event object.
		event = pointer.event;
		to(pointer);
	}
}
