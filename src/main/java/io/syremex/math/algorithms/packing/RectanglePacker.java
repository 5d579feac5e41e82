package io.syremex.math.algorithms.packing;

import io.syremex.collections.Array;

/**
 * Packs rectangles into one bin with {@link BinPacker}, in the order they were added, and keeps the
 * extent they use. Placing writes x and y into each packed item.
 */
public class RectanglePacker<T extends Rectangle> {
	private final BinPacker<T> binPacker;
	private int binWidth;
	private int binHeight;
	private int padding;

	private final Array<T> items = new Array<>(16);
	/**
	 * Replaced rather than cleared, so lists that callers hold keep their contents.
	 */
	private Array<T> packed = new Array<>(1);
	private Array<T> unpacked = new Array<>(1);

	private int width;
	private int height;

	public RectanglePacker(int binWidth, int binHeight, int padding) {
		binPacker = new BinPacker<>(binWidth, binHeight, padding);
		reset(binWidth, binHeight, padding);
	}

	/** Takes a new bin size and padding and forgets the added items and the last result. */
	public final void reset(int binWidth, int binHeight, int padding) {
		this.binWidth = binWidth;
		this.binHeight = binHeight;
		this.padding = padding;
		// The item list is emptied in place, while the result lists are replaced.
		items.empty();
		packed = new Array<>(1);
		unpacked = new Array<>(1);
		width = 0;
		height = 0;
	}

	public final void add(Array<T> items) {
		this.items.addAll(items);
	}

	/**
	 * Packs every added item into an empty bin. Items that do not fit go to unpacked, the rest to
	 * packed; both lists are new on each call, so lists taken from an earlier pack stay as they
	 * were.
	 *
	 * @return true if every item fitted
	 */
	public final boolean pack() {
		binPacker.init(binWidth, binHeight, padding);
		// Capacity is at least 1, even when no items were added.
		packed = new Array<>(Math.max(1, items.size));
		unpacked = new Array<>(1);
		width = 0;
		height = 0;

		for (int i = 0; i < items.size; i++) {
			T item = items.get(i);
			// An item that does not fit does not stop later, smaller items from being placed, so
			// the order of add() matters.
			if (binPacker.add(item)) {
				packed.add(item);
				// The extent is the farthest edge, rounded up. For example, x 10 with width 20.5
				// gives 31.
				width = Math.max(width, (int) Math.ceil(item.x + item.width));
				height = Math.max(height, (int) Math.ceil(item.y + item.height));
			} else {
				unpacked.add(item);
			}
		}
		return unpacked.isEmpty();
	}

	public final Array<T> packed() {
		return packed;
	}

	public final Array<T> unpacked() {
		return unpacked;
	}

	/** The used width: the rightmost edge of the packed items. */
	public final int width() {
		return width;
	}

	/** The used height: the bottom edge of the packed items. */
	public final int height() {
		return height;
	}
}
