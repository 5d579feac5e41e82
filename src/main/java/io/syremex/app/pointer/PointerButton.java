package io.syremex.app.pointer;

/** This class annotates different kind of pointer buttons, each represented by its appropriate index. */
public final class PointerButton
{
	/** The left pointer button. */
	public static final int LEFT = 0;

	/** The right pointer button. */
	public static final int RIGHT = 1;

	/** The middle pointer button. */
	public static final int MIDDLE = 3;
}
