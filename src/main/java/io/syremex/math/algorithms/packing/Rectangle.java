/*
 * Extends the geometry rectangle with cached right and bottom edges, an untyped data slot and an
 * index for Indexable collections.
 */
package io.syremex.math.algorithms.packing;

import io.syremex.collections.Indexable;

@SuppressWarnings("unchecked")
public class Rectangle extends io.syremex.math.geometry.Rectangle implements Indexable {
	/**
	 * Updated only by the constructors and set, so a direct write to x or width leaves these
	 * stale.
	 */
	public float right;
	public float bottom;
	
	private Object data;
	private int index;

	public Rectangle() {
		this(0, 0, 0, 0);
	}

	public Rectangle(final io.syremex.math.geometry.Rectangle rectangle) {
		this(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}
	
	public Rectangle(final float x, final float y, final float width, final float height) {
		super(x, y, width, height);
		right = x + width;
		bottom = y + height;
	}
	
	@Override
    public void set(final float x, final float y, final float width, final float height) {
		super.set(x, y, width, height);
		this.right = x + width;
		this.bottom = y + height;
	}
	
	/**
	 * Computed from the current x and width rather than the cached field, so it reflects direct
	 * field writes.
	 */
	public final float right() {
		return x + width;
	}
	
	public final float bottom() {
		return y + height;
	}
	
	public Rectangle setData(final Object data) {
		this.data = data;
		return this;
	}
	
	/**
	 * Unchecked cast to the caller's type; a wrong type fails with ClassCastException where the
	 * result is used.
	 */
	public <T> T getData() {
		return (T) data;
	}
	
	@Override public final int index() { return index; }
	@Override public final void index(int index) { this.index = index; }

	@Override
	public String toString() {
		return "x:" + this.x + ", y: " + this.y + ", w: " + this.width + ", height: " + this.height;
	}
}
