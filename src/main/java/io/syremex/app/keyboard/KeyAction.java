package io.syremex.app.keyboard;

/**
 * This class describes key actions such as press down, release or hold which can be used by
 * {@link KeyListener}s to react on user input.
 */
public class KeyAction implements io.syremex.api.keyboard.KeyAction
{
	/** Denotes that an unknown action was performed. Shares its value with {@link #PRESS}. */
	public static final int UNKNOWN = 0;

	/** Denotes that a key has been pressed down. */
	public static final int PRESS = 0;

	/** Denotes that a key has been released. */
	public static final int RELEASE = 1;

	/** Denotes that a key is hold down. */
	public static final int REPEAT = 2;
}
