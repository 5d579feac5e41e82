package io.syremex.app.keyboard;

import io.syremex.lang.interfaces.Listener;

/**
 * Classes inherit this interface if they want to receive key events.
 */
public interface KeyListener extends Listener
{
	/**
	 * This method is called for every singular {@link KeyEvent} that is dispatched to this listener.
	 * Users of this interface should declare all actions that will be performed upon key events within
	 * this method. Note: Always check the actual key action of the event first if a valid key action for
	 * the underlying operation is indeed given.
	 *
	 * @param event
	 * the key event which was fired.
	 */
	void onKeyEvent(final KeyEvent event);
}
