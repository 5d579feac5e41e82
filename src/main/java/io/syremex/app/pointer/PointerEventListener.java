package io.syremex.app.pointer;

import io.syremex.lang.interfaces.Listener;

/**
 * Classes inherit this interface if they want to receive pointer events.
 */
public interface PointerEventListener extends Listener
{
	/**
	 * This method is called for every singular pointer event dispatched to this listener. The pointer
	 * events retrieved may be pointer initialization calls for screen touches or mouse presses, the
	 * movement of pointer events and the deletion of pointers inside an area. For differentiation between
	 * these actions, the constants of {@link PointerAction} can be used.
	 *
	 * @param event
	 * the pointer event which was fired.
	 */
	void onPointerEvent(final io.syremex.api.pointer.PointerEvent event);
}
