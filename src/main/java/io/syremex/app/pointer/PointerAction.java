package io.syremex.app.pointer;

/** This class describes pointer actions such as a press down, release or movement. */
public final class PointerAction
{
	/** The pointer was pressed down for this event. */
	public static final int PRESS = 0;

	/** The pointer was moved for this event. */
	public static final int MOVE = 1;

	/** The pointer was released for this event. */
	public static final int RELEASE = 2;
}
