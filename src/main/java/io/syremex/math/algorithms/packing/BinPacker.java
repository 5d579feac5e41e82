/*
 * Packs rectangles into a bin using a binary tree of free areas. Each add places the padded item
 * in the first leaf that can hold it, writes the item's x and y, and splits the rest of that leaf
 * into two children.
 */
package io.syremex.math.algorithms.packing;

public class BinPacker<T extends Rectangle>{
	private Area root;
	private int binWidth;
	private int binHeight;
	private int padding;
	/**
	 * Scratch node reused by every public add call to carry the padded size and the item down the
	 * recursion.
	 */
	private Area area;

	public BinPacker(int binWidth, int binHeight, int padding) {
		init(binWidth, binHeight, padding);
	}
	
	public final void init(int binWidth, int binHeight, int padding) {
		this.binWidth = binWidth;
		this.binHeight = binHeight;
		root = new Area();
		area = new Area();
		resize(binWidth, binHeight, padding);
	}

	/**
	 * Clearing the root's children drops all placements; binWidth and binHeight, which occupancy
	 * uses, keep their values from init.
	 */
	public final void resize(int w, int h, int padding) {
		this.padding = padding;
		root.left = null;
		root.right = null;
		root.x = padding;
		root.y = padding;
		root.width = w - padding;
		root.height = h - padding;
	}
	
	public final boolean add(T obj) {
		area.width = obj.width + padding;
		area.height = obj.height + padding;
		area.data = obj;
		return add(root, area);
	}

	private final boolean add(final Area parent, final Area node) {
		if (parent.left == null && parent.right == null) {
			if (node.width > parent.width || node.height > parent.height)
				return false;

			// Example: a 100x100 leaf taking a 30x60 node leaves w=70 and h=40. Since w > h, the
			// else branch makes a 30x40 strip below the node and a 70x100 strip to its right.
			float w = parent.width - node.width;
			float h = parent.height - node.height;
			
			// The free leaf is split into two child areas covering the space left around the placed node
			parent.left = new Area();
			parent.right = new Area();

			if (w <= h) {
				parent.left.x = parent.x + node.width;
				parent.left.y = parent.y;
				parent.left.width = w;
				parent.left.height = node.height;
				parent.right.x = parent.x;
				parent.right.y = parent.y + node.height;
				parent.right.width = parent.width;
				parent.right.height = h;
			} else {
				parent.left.x = parent.x;
				parent.left.y = parent.y + node.height;
				parent.left.width = node.width;
				parent.left.height = h;
				parent.right.x = parent.x + node.width;
				parent.right.y = parent.y;
				parent.right.width = w;
				parent.right.height = parent.height;
			}
			
			node.data.x = parent.x;
			node.data.y = parent.y;
			// The leaf shrinks to the placed size, so usedSurfaceArea counts exactly this item's
			// padded area.
			parent.width = node.width;
			parent.height = node.height;
			node.data = null;
			return true;
		}

		// Left is tried first, and right only when the whole left subtree fails.
		if (parent.left != null && add(parent.left, node))
			return true;
		
		if (parent.right != null)
			return add(parent.right, node);

		return false;
	}
	
	public final float occupancy() {
		int binArea = binWidth * binHeight;
		return usedSurfaceArea(root) / binArea ;
	}
	
	private final float usedSurfaceArea(final Area node) {
		if (node.left == null && node.right == null)
			return 0;

		float area = node.width * node.height;
		if (node.left != null)
			area += usedSurfaceArea(node.left);
		
		if (node.right != null)
			area += usedSurfaceArea(node.right);
		
		return area;
	}

	private class Area <G extends T> extends Rectangle {
		Area left;
		T data;
		Area right;
	}
}
