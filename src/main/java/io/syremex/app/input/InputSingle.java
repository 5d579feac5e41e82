/*
 * Tracks only the first pointer down and sends its press, moves and release straight to Input. It
 * reuses one PointerEvent for all of them, so a listener sees its fields change on the next touch.
 */
package io.syremex.app.input;

import android.view.MotionEvent;
import android.view.View;

import io.syremex.app.pointer.PointerEvent;

public class InputSingle implements View.OnTouchListener {
	private final Input input;
	private PointerEvent pe;

	InputSingle(Input input) {
		this.input = input;
		pe = new PointerEvent();
		reset();
	}

	public void reset() {
		pe.setUsed(false);
	}

	// tracks a single pointer and dispatches its events directly, no polling needed

	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = e.getActionIndex();
				// While a pointer is held, further presses are ignored.
				if (!pe.used()) {
					pe.set(0,
							e.getX(index),
							e.getY(index));
					pe.setId(e.getPointerId(index));
					pe.setUsed(true);
					pe.setData(null);
					input.onPointerEvent(pe);
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				final int index = e.getActionIndex();
				// Only the lift of the tracked pointer ends it; setting the id to -1 and clearing
				// the used flag then let the next press start fresh.
				if (pe.id() == e.getPointerId(index)) {
					final int id = pe.id();
					final int index2 = e.findPointerIndex(id);
					pe.set(2,
							e.getX(index2),
							e.getY(index2));
					pe.setId(id);
					input.onPointerEvent(pe);
					pe.setId(-1);
					pe.setUsed(false);
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Moves are sent only while a pointer is tracked, using that pointer's own index
				// in the event.
				if (pe.id() != -1) {
					final int id = pe.id();
					final int index = e.findPointerIndex(id);
					pe.set(1,
							e.getX(index),
							e.getY(index));
					pe.setId(id);
					pe.setUsed(true);
					input.onPointerEvent(pe);
					return true;
				}
				break;
			}
		}
		return false;
	}
}
