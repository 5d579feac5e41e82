package io.syremex.math.geometry;

import io.syremex.math.dimension.Size;
import io.syremex.util.ToStringBuilder;

/**
 * Rectangle with x, y position, width, height, angle
 */
public class Rectangle extends Vector {

	/** The width of the rectangle */
	public float width;

	/** The height of the rectangle */
	public float height;

	/** The rotation of the rectangle */
	public float rotation;

	/**
	 * Create a rectangle at (0, 0) with a size of (0, 0)
	 */
	public Rectangle() {
		this(0, 0, 0, 0);
	}

	/**
	 * Create a rectangle from another rectangle
	 * 
	 * @param rectangle
	 *            The rectangle
	 */
	public Rectangle(Rectangle rectangle) {
		// Only position and size are copied; the new rectangle's rotation starts at 0 whatever the
		// source's rotation is.
		this(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * Create rectangle
	 * 
	 * @param position
	 *            The position of the rectangle
	 * @param size
	 *            The size of the rectangle
	 */
	public Rectangle(Point position, Size size) {
		// The position is taken from the point through the Vector constructor, so later changes to
		// the point do not move this rectangle.
		super(position);
		width = size.width;
		height = size.height;
	}

	/**
	 * Create rectangle
	 * 
	 * @param x
	 *            The x location of the rectangle
	 * @param y
	 *            The y location of the rectangle
	 * @param size
	 *            The size of the rectangle
	 */
	public Rectangle(float x, float y, Size size) {
		super(x, y);
		width = size.width;
		height = size.height;
	}

	/**
	 * Create rectangle
	 * 
	 * @param x
	 *            The x location of the rectangle
	 * @param y
	 *            The y location of the rectangle
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 */
	public Rectangle(float x, float y, float width, float height) {
		super(x, y);
		this.width = width;
		this.height = height;
	}

	/**
	 * Set the rotation of the rectangle
	 * 
	 * @param rotation
	 *            The rotation of the rectangle (in radians)
	 */
	public final void rotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * Get the rotation of the rectangle
	 * 
	 * @return The rotation of the rectangle (in radians)
	 */
	public final float rotation() {
		return rotation;
	}

	/**
	 * Set the size of the rectangle
	 * 
	 * @param rectangle
	 *            The rectangle which contains the size
	 */
	public final void size(Rectangle rectangle) {
		size(rectangle.width, rectangle.height);
	}

	/**
	 * Set the size of the rectangle
	 * 
	 * @param size
	 *            A new size
	 */
	public final void size(Size size) {
		size(size.width, size.height);
	}

	/**
	 * Set the size of the rectangle
	 * 
	 * @param point
	 *            The point which the x is the width and the y the height
	 */
	public final void size(Point point) {
		size(point.x, point.y);
	}

	/**
	 * Set the size of the rectangle
	 * 
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 */
	public final void size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Set this rectangle to rectangle r
	 * 
	 * @param rectangle
	 *            A rectangle
	 */
	public void set(Rectangle rectangle) {
		// Copies position and size only; rotation keeps its current value, unlike a full copy.
		x = rectangle.x;
		y = rectangle.y;
		width = rectangle.width;
		height = rectangle.height;
	}

	/**
	 * Set rectangle
	 * 
	 * @param x
	 *            The x of the rectangle
	 * @param y
	 *            The y of the rectangle
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 */
	public void set(float x, float y, float width, float height) {
		to(x, y);
		this.width = width;
		this.height = height;
	}

	/**
	 * Retrieve the half width of the rectangle
	 * 
	 * @return The half width of the rectangle
	 */
	public final float halfWidth() {
		return width * 0.5f;
	}

	/**
	 * Retrieve the half height of the rectangle
	 * 
	 * @return The half height of the rectangle
	 */
	public final float halfHeight() {
		return height * 0.5f;
	}

	/**
	 * Compute the area of the rectangle
	 * 
	 * @return The area of the rectangle
	 */
	public final float area() {
		return width * height;
	}

	/**
	 * Retrieve the diagonal distance of this rectangle
	 * 
	 * @return The diagonal distance
	 */
	public final float diagonal() {
		// The diagonal is the distance from (x, y) to (x + width, y + height), so a 3 by 4
		// rectangle gives 5. Rotation is ignored.
		return Geometry.getDistanceBetweenPoints(x, y, x + width, y + height);
	}

	/**
	 * Whether a point is inside of this Rectangle
	 * 
	 * @param point
	 *            A point
	 * @return True if this point lies inside of this Rectangle
	 */
	public boolean inside(Point point) {
		return inside(point.x, point.y);
	}

	/**
	 * Whether a point is inside of this Rectangle
	 * 
	 * @param x
	 *            The x coordinate of the point
	 * @param y
	 *            The y coordinate of the point
	 * @return True if this point lies inside of this Rectangle
	 */
	public boolean inside(float x, float y) {
		// All four tests are strict, so a point on an edge or corner is outside. With x = 0 and
		// width = 10, the points 0 and 10 both fail. Rotation is ignored.
		return x > this.x && x < (this.x + width) && y > this.y && y < (this.y + height);
	}

	/**
	 * Whether a rectangle is inside of this Rectangle
	 * 
	 * @param rectangle
	 *            A rectangle
	 * @return True if this rectangle lies inside of this Rectangle
	 */
	public boolean contains(Rectangle rectangle) {
		return contains(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * Whether a rectangle is inside of this Rectangle
	 * 
	 * @param x
	 *            The x of the rectangle
	 * @param y
	 *            The y of the rectangle
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 * @return True if this rectangle lies inside of this Rectangle
	 */
	public boolean contains(float x, float y, float width, float height) {
		// Strict on every side: an inner rectangle that touches any edge is not contained, and a
		// rectangle never contains itself. Use containsOrEquals when touching edges should count.
		return x > this.x && y > this.y && x + width < (this.x + this.width) && y + height < (this.y + this.height);
	}

	/**
	 * Whether a rectangle lies inside of or on the edges of this Rectangle
	 * 
	 * @param rectangle
	 *            A Rectangle
	 * @return true if the rectangle lies inside of or on the edges of this
	 *         Rectangle
	 */
	public boolean containsOrEquals(Rectangle rectangle) {
		return containsOrEquals(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * Whether a rectangle lies inside of or on the edges of this Rectangle
	 * 
	 * @param x
	 *            The x of the rectangle
	 * @param y
	 *            The y of the rectangle
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 * @return true if the rectangle lies inside of or on the edges of this
	 *         Rectangle
	 */
	public boolean containsOrEquals(float x, float y, float width, float height) {
		// Inclusive version of contains, so a rectangle passes against itself. Both checks assume
		// non-negative width and height and ignore rotation.
		return x >= this.x && y >= this.y && x + width <= this.x + this.width && y + height <= this.y + this.height;
	}

	/**
	 * Whether a rectangle is equals to another rectangle
	 * 
	 * @param rectangle
	 *            A rectangle
	 * @return True when both rectangles are equal, else false
	 */
	public boolean equals(Rectangle rectangle) {
		// This overloads equals(Rectangle) and does not override Object.equals, so collections and
		// equals(Object) calls bypass it. Rotation is not compared.
		if (rectangle == null)
			return false;

		return rectangle.x == x && rectangle.y == y && rectangle.width == width && rectangle.height == height;
	}

	/**
	 * Whether a rectangle is equals to another rectangle
	 * 
	 * @param rectangle
	 *            A rectangle
	 * @param epsilon
	 *            Epsilon value
	 * @return True when both rectangles are equal, else false
	 */
	public boolean equals(Rectangle rectangle, float epsilon) {
		if (rectangle == null)
			return false;

		// The absolute differences are summed and tested against 4 * epsilon, so one large
		// difference can be offset by three exact matches. With epsilon 0.1, differences of 0.35,
		// 0, 0 and 0 still count as equal.
		return Math.abs(rectangle.x - x) + Math.abs(rectangle.y - y) + Math.abs(rectangle.width - width)
				+ Math.abs(rectangle.height - height) < 4 * epsilon;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("x", x).append("y", y).append("width", width).append("height", height).toString();
	}
}
