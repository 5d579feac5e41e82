package io.syremex.app.keyboard;

import io.syremex.lang.interfaces.Listener;

/**
 * Classes inherit this interface if they want to receive information about character input.
 */
public interface TextInputListener extends Listener
{
	/**
	 * This method is called for every singular character input that is dispatched to this listener.
	 * Users of this interface should declare all actions that will be performed upon text input within
	 * this method. This could be for example the typing of characters at the position of a cursor.
	 *
	 * @param character
	 * the character represented by the key which initiated the input.
	 */
	void onTextInput(final int character);
}
