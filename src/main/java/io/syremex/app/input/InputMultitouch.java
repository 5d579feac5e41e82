/*
 * Queues Android multitouch input as pooled PointerEvent records and dispatches them later from
 * pollEvents. A press record stays queued as its pointer's anchor. Move and release records are
 * queued only while a press with the same id waits, and they take over its data. pollEvents hands
 * each record to Input once, drops moves and releases after dispatch, and returns a pointer's
 * press to the pool when its release is dispatched. onTouch and pollEvents both lock the list, so
 * queuing and dispatch never interleave.
 */
package io.syremex.app.input;

import android.view.MotionEvent;
import android.view.View;

import io.syremex.app.pointer.PointerEvent;
import io.syremex.collections.Array;
import io.syremex.collections.PoolIterator;
import io.syremex.collections.PoolList;
import io.syremex.lang.interfaces.Freeable;

public class InputMultitouch implements View.OnTouchListener, Freeable {
	private final Input input;
	private final PoolList<PointerEvent> list;
	private PoolIterator<PointerEvent> mainIterator;
	private PoolIterator<PointerEvent> secondaryIterator;
	private Array<PointerEvent> pressEvents;

	InputMultitouch(Input input) {
		this.input = input;
		pressEvents = new Array<>(12);
		// The backing array holds 128 records; records go back to the pool through free and reset.
		list = new PoolList<>(new PointerEvent[128], ()-> new PointerEvent());
		mainIterator = list.iterator();
		secondaryIterator = list.iterator();
		reset();
	}

	@Override
	public void free() {
		synchronized (list) {
			pressEvents = null;
		}
	}

	/**
	 * Same result as MotionEvent.getActionMasked and getActionIndex: the mask keeps the action,
	 * and the shifted bits give the pointer's index.
	 */
	private static synchronized int getActionMasked(MotionEvent e) {
		return e.getAction() & MotionEvent.ACTION_MASK;
	}

	private static synchronized int getActionIndex(final MotionEvent e) {
		return (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	// Events are queued here (0 = press, 1 = move, 2 = release) and dispatched in pollEvents.
	@Override
	public synchronized boolean onTouch(final View v, final MotionEvent e) {
		final int actionMasked = getActionMasked(e);
		final int actionIndex = getActionIndex(e);
		final int actionPointerId = e.getPointerId(actionIndex);
		synchronized (list) {
			switch (actionMasked) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {
					PointerEvent pe = list.get();
					pe.set(0,
							e.getX(actionIndex),
							e.getY(actionIndex));
					pe.setId(actionPointerId);
					// Data starts empty; every later record of this pointer copies whatever the
					// press holds.
					pe.setData(null);
					return true;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP: {
					mainIterator.reset();
					while (mainIterator.hasNext()) {
						PointerEvent pe = mainIterator.next();
						if (pe.id == actionPointerId
								&& pe.action == 0) {
							PointerEvent ev = list.get();
							ev.set(2,
									e.getX(actionIndex),
									e.getY(actionIndex));
							ev.setId(actionPointerId);
							ev.setData(pe.data);
							return true;
						}
					}
					// A release for a pointer with no queued press is not queued, and the touch is
					// reported as unhandled.
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					final int pointerCount = e.getPointerCount();
					for (int i = 0; i < pointerCount; ++i) {
						final int id = e.getPointerId(i);
						mainIterator.reset();
						while (mainIterator.hasNext()) {
							PointerEvent pe = mainIterator.next();
							if (pe.id == id
									&& pe.action == 0) {
								PointerEvent ev = list.get();
								ev.set(1,
										e.getX(i),
										e.getY(i));
								ev.setId(id);
								ev.setData(pe.data);
								break;
							}
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	final void pollEvents() {
		synchronized (list) {
			if (!list.hasOne()) {
				return;
			}
			mainIterator.reset();
			while (mainIterator.hasNext()) {
				final PointerEvent event = mainIterator.next();

				if (event.used()) {
					if (event.action() != 0) {
						mainIterator.remove();
					}
					continue;
				}

				// first poll of this event
				final int action = event.action();
				if (action != 0) {
					// the owner comes from the dispatched press, which may have been queued in the
					// same poll as this record
					secondaryIterator.reset();
					while (secondaryIterator.hasNext()) {
						PointerEvent press = secondaryIterator.next();
						if (press.id == event.id && press.action() == 0 && press.used()) event.setData(press.data);
					}
				}
				// Example: press, move and release of pointer 3 are queued before one poll. The
				// press is dispatched and marked used. The move then finds that used press, takes
				// its data, is dispatched and removed. The release does the same, then puts the
				// press in pressEvents with id -1.
				input.onPointerEvent(event);
				event.setUsed(true);
				// fast removal of move
				if (action == 1) {
					mainIterator.remove();
				} else if (action == 2) {
					mainIterator.remove();
					// frees the dispatched press of this pointer; its later records stay queued
					secondaryIterator.reset();
					while (secondaryIterator.hasNext()) {
						PointerEvent secondaryPe = secondaryIterator.next();
						if (secondaryPe.id == event.id && secondaryPe.used()) {
							if (secondaryPe.action() == 0) {
								// freed after the loop, no longer used; its id no longer matches
								pressEvents.add(secondaryPe);
								secondaryPe.setId(-1);
							}
						}
					}
				} else {
					// press event stays queued as an anchor; its later move and release records
					// are dispatched in turn, and the release frees it
				}
			}
			// Returns the collected presses to the pool for reuse by later touches.
			if (pressEvents.size > 0) {
				int i = 0, n = pressEvents.size;
				for (; i < n; i++) {
					PointerEvent ev = (PointerEvent) pressEvents.list[i];
					list.free(ev);
				}
				pressEvents.clear();
			}
		}
	}

	/**
	 * Drops every queued record and pending press; Input.cancel uses it to forget all pointers.
	 */
	void reset() {
		synchronized (list) {
			list.reset();
			pressEvents.clear();
		}
	}
}
