/*
 * Pointer input event exposing action, button and id codes, its pointer, and a settable data slot.
 */
package io.syremex.api.pointer;

import io.syremex.app.pointer.Pointer;
import io.syremex.lang.interfaces.Event;

public interface PointerEvent extends Event
{
	int action();
	int button();
	int id();
	Pointer pointer();
	Object getData();
	void setData(Object data);
}
