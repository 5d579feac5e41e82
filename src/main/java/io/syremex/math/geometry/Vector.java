package io.syremex.math.geometry;

import io.syremex.math.MathUtils;

/**
 * Vector with x, y components
 */
public class Vector extends Point {

	/**
	 * This equals the float machine epsilon, 2^-23. normalize treats any shorter length as zero.
	 */
	public static final float EPSILON = 1.1920929e-7f;

	/**
	 * Cached static vector, could be used globally
	 */
	public static final Vector CACHED_1 = new Vector();

	/**
	 * Cached static vector, could be used globally
	 */
	public static final Vector CACHED_2 = new Vector();

	/**
	 * Cached static vector, could be used globally
	 */
	public static final Vector CACHED_3 = new Vector();

	/**
	 * Static primitive vector with (0, 0)
	 */
	public static final Vector ZERO = new Vector(0, 0);

	/**
	 * Static primitive vector with (1, 1)
	 */
	public static final Vector ONE = new Vector(1, 1);

	/**
	 * Static primitive vector with (0, -1), which is used as up vector
	 */
	public static final Vector UP = new Vector(0, -1);

	/**
	 * Static primitive vector with (0, 1)
	 */
	public static final Vector DOWN = new Vector(0, 1);

	/**
	 * Creates a vector with zero
	 */
	public Vector() {
		super();
	}

	/**
	 * Create vector with (x, y)
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public Vector(float x, float y) {
		super(x, y);
	}

	/**
	 * Creates a vector where the x and y are the scalar
	 * 
	 * @param scalar
	 *            The value for the x and y component
	 */
	public Vector(float scalar) {
		super(scalar, scalar);
	}

	/**
	 * Create vector from another vector
	 * 
	 * @param vector
	 *            A vector
	 */
	public Vector(Point vector) {
		super(vector.x, vector.y);
	}

	/**
	 * Create segment from (x1, y1) to (x2, y2)
	 * 
	 * @param x1
	 *            The x1 component
	 * @param y1
	 *            The y1 component
	 * @param x2
	 *            The x2 component
	 * @param y2
	 *            The y2 component
	 */
	public Vector(float x1, float y1, float x2, float y2) {
		super();
		segment(x1, y1, x2, y2);
	}

	/**
	 * Create segment between two vectors
	 * 
	 * @param p1
	 *            A vector where the x and y are used
	 * @param p2
	 *            A vector where the x and y are used
	 */
	public Vector(Point p1, Point p2) {
		super();
		segment(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Set segment between two vectors
	 * 
	 * @param p1
	 *            A vector where the x and y are used
	 * @param p2
	 *            A vector where the x and y are used
	 * @return This vector
	 */
	public final Vector segment(Point p1, Point p2) {
		return segment(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Set segment from (x1, y1) to (x2, y2)
	 * 
	 * @param x1
	 *            The x1 component
	 * @param y1
	 *            The y1 component
	 * @param x2
	 *            The x2 component
	 * @param y2
	 *            The y2 component
	 * @return This vector
	 */
	public final Vector segment(float x1, float y1, float x2, float y2) {
		// The difference is rebuilt from its angle and length. For (0,0) to (3,4), angle is
		// atan2(4,3), length is 5, and the result is (5cos, 5sin), about (3, 4). The only effect
		// is float rounding.
		to(x2 - x1, y2 - y1);

		final float angle = angle();
		// to(float) is assumed to set both components to the length before the cos and sin factors
		// are applied.
		to(length());
		mul(Math.cos(angle), Math.sin(angle));
		return this;
	}

	/**
	 * Add (x, y) to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void add(float x, float y) {
		this.x += x;
		this.y += y;
	}

	/**
	 * Add (x, y) to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void add(double x, double y) {
		add((float) x, (float) y);
	}

	/**
	 * Add another vector to this vector
	 * 
	 * @param vector
	 *            The other vector
	 */
	public final void add(Point vector) {
		add(vector.x, vector.y);
	}

	/**
	 * Add (x, y) * factor to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void add(float x, float y, float factor) {
		add(x * factor, y * factor);
	}

	/**
	 * Add (x, y) * factor to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void add(double x, double y, double factor) {
		add(x * factor, y * factor);
	}

	/**
	 * Add vector * scalar to this vector
	 * 
	 * @param vector
	 *            A vector
	 * @param factor
	 *            A scalar
	 */
	public final void add(Point vector, float factor) {
		add(vector.x, vector.y, factor);
	}

	/**
	 * Subtract (x, y) from this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void sub(float x, float y) {
		this.x -= x;
		this.y -= y;
	}

	/**
	 * Subtract (x, y) from this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void sub(double x, double y) {
		sub((float) x, (float) y);
	}

	/**
	 * Subtract another vector from this vector
	 * 
	 * @param vector
	 *            The other vector
	 */
	public final void sub(Point vector) {
		sub(vector.x, vector.y);
	}

	/**
	 * Subtract (x, y) * factor from this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void sub(float x, float y, float factor) {
		sub(x * factor, y * factor);
	}

	/**
	 * Subtract (x, y) * factor from this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void sub(double x, double y, double factor) {
		sub(x * factor, y * factor);
	}

	/**
	 * Subtract vector * scalar from this vector
	 * 
	 * @param vector
	 *            A vector
	 * @param factor
	 *            A scalar
	 */
	public final void sub(Point vector, float factor) {
		sub(vector.x, vector.y, factor);
	}

	/**
	 * Multiply (x, y) to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void mul(float x, float y) {
		this.x *= x;
		this.y *= y;
	}

	/**
	 * Multiply (x, y) to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void mul(double x, double y) {
		mul((float) x, (float) y);
	}

	/**
	 * Multiply another vector to this vector
	 * 
	 * @param vector
	 *            The other vector
	 */
	public final void mul(Point vector) {
		mul(vector.x, vector.y);
	}

	/**
	 * Multiply (x, y) * factor to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void mul(float x, float y, float factor) {
		mul(x * factor, y * factor);
	}

	/**
	 * Multiply (x, y) * factor to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void mul(double x, double y, double factor) {
		mul(x * factor, y * factor);
	}

	/**
	 * Multiply vector * scalar to this vector
	 * 
	 * @param vector
	 *            A vector
	 * @param scalar
	 *            A scalar
	 */
	public final void mul(Point vector, float scalar) {
		mul(vector.x, vector.y, scalar);
	}

	/**
	 * Divide (x, y) to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void div(float x, float y) {
		this.x /= x;
		this.y /= y;
	}

	/**
	 * Divide (x, y) to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 */
	public final void div(double x, double y) {
		div((float) x, (float) y);
	}

	/**
	 * Divide another vector to this vector
	 * 
	 * @param vector
	 *            The other vector
	 */
	public final void div(Point vector) {
		div(vector.x, vector.y);
	}

	/**
	 * Divide (x, y) * factor to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void div(float x, float y, float factor) {
		div(x * factor, y * factor);
	}

	/**
	 * Divide (x, y) * factor to this vector
	 * 
	 * @param x
	 *            The x component
	 * @param y
	 *            The y component
	 * @param factor
	 *            The scalar
	 */
	public final void div(double x, double y, double factor) {
		div(x * factor, y * factor);
	}

	/**
	 * Divide vector * scalar to this vector
	 * 
	 * @param vector
	 *            A vector
	 * @param scalar
	 *            A scalar
	 */
	public final void div(Point vector, float scalar) {
		div(vector.x, vector.y, scalar);
	}

	/**
	 * Multiply a scalar to this vector
	 * 
	 * @param scalar
	 *            The scalar
	 */
	public final void mul(float scalar) {
		x *= scalar;
		y *= scalar;
	}

	/**
	 * Multiply a scalar to this vector
	 * 
	 * @param scalar
	 *            The scalar
	 */
	public final void mul(double scalar) {
		mul((float) scalar);
	}

	/**
	 * Rotate this vector with a source cosinus and sinus
	 * 
	 * @param cosinus
	 *            The cosinus of the angle
	 * @param sinus
	 *            The sinus of the angle
	 */
	public final void rotate(float cosinus, float sinus) {
		// Both new components are computed from the old x and y before to() assigns them.
		// Assigning x first would corrupt the y result.
		to(x * cosinus - y * sinus, x * sinus + y * cosinus);
	}

	/**
	 * Rotate this vector with a source vector with cosinus and sinus
	 * 
	 * @param vector
	 *            The vector where the cosinus and sinus are used
	 */
	public final void rotate(Vector vector) {
		// The argument's x is read as the cosine and its y as the sine, like Transform.r.
		to(x * vector.x - y * vector.y, x * vector.y + y * vector.x);
	}

	/**
	 * Rotate this vector by an angle
	 * 
	 * @param angle
	 *            The angle in radians
	 */
	public final void rotate(float angle) {
		rotate((float) Math.cos(angle), (float) Math.sin(angle));
	}

	/**
	 * Rotate this vector by an angle, perform this operation by use of a lookup
	 * table.
	 * 
	 * @param angle
	 *            The angle in radians
	 * @see MathUtils
	 */
	public final void lookupTableRotate(float angle) {
		rotate(MathUtils.cos(angle), MathUtils.sin(angle));
	}

	/**
	 * Rotate this vector with a source cosinus and sinus
	 * 
	 * @param cosinus
	 *            The cosinus of the angle
	 * @param sinus
	 *            The sinus of the angle
	 */
	public final void rotate(double cosinus, double sinus) {
		rotate((float) cosinus, (float) sinus);
	}

	/**
	 * Multiply this vector with a transform
	 * 
	 * @param transform
	 */
	public final void transform(Transform transform) {
		// The new y is saved before x is overwritten, because both results need the original x.
		float _y = x * transform.r.y + y * transform.r.x;

		// The vector is rotated by r and then translated by p. invTransform undoes the steps in
		// reverse order.
		x = transform.p.x + (x * transform.r.x - y * transform.r.y);
		y = transform.p.y + _y;
	}

	/**
	 * Multiply inversely this vector with a transform
	 * 
	 * @param transform
	 */
	public final void invTransform(Transform transform) {
		x -= transform.p.x;
		y -= transform.p.y;
		// The rotation uses the angle a and exact trig, not r, so it gives the inverse only while
		// r matches a.
		rotate(-transform.a);
	}

	/**
	 * Clamp this vector between a range which are the min and max vectors
	 * 
	 * @param min
	 *            The min vector
	 * @param max
	 *            The max vector
	 */
	public final void clamp(Vector min, Vector max) {
		x = MathUtils.clamp(x, min.x, max.x);
		y = MathUtils.clamp(y, min.y, max.y);
	}

	/**
	 * Set zero to this vector
	 */
	public final void zero() {
		x = 0.0f;
		y = 0.0f;
	}

	/**
	 * Set one to this vector
	 */
	public final void one() {
		x = 1.0f;
		y = 1.0f;
	}

	/**
	 * Negate the vector
	 */
	public final void negate() {
		x = -x;
		y = -y;
	}

	/**
	 * Round the x and y component of the vector
	 */
	public final void round() {
		x = MathUtils.round(x);
		y = MathUtils.round(y);
	}

	/**
	 * Floor the x and y component of the vector
	 */
	public final void floor() {
		x = MathUtils.floor(x);
		y = MathUtils.floor(y);
	}

	/**
	 * Ceil the x and y component of the vector
	 */
	public final void ceil() {
		x = MathUtils.ceil(x);
		y = MathUtils.ceil(y);
	}

	/**
	 * Round the vector to a multiple number
	 * 
	 * @param multiple
	 *            The multiple number
	 */
	public final void roundToMultiple(float multiple) {
		x = MathUtils.roundToMultiple(x, multiple);
		y = MathUtils.roundToMultiple(y, multiple);
	}

	/**
	 * Retrieve the length of this vector
	 * 
	 * @return The length of the vector
	 */
	public final float length() {
		return MathUtils.sqrt(x * x + y * y);
	}

	/**
	 * Retreieve the squared length of this vector
	 * 
	 * @return the squared length of the vector
	 */
	public final float lengthSquared() {
		return x * x + y * y;
	}

	/**
	 * Normalize this vector
	 * 
	 * @return the length of the vector
	 */
	public final float normalize() {
		final float length = length();
		// A near-zero vector is left unchanged and 0 is returned, which avoids dividing by zero.
		// Callers can check the return value to see whether normalization happened.
		if (length < EPSILON) {
			return 0.0f;
		}
		div(length, length);
		return length;
	}

	/**
	 * Compute the dot of this vector and another vector
	 * 
	 * @param vector
	 *            The other vector
	 * @return The dot product
	 */
	public final float dot(Vector vector) {
		return x * vector.x + y * vector.y;
	}

	/**
	 * Computes the dot product of this vector on itself, which is similair
	 * computing the <code>lengthSquared</code>.
	 * 
	 * @return The length squared of this vector
	 * @see Vector#lengthSquared()
	 */
	public final float dot() {
		return x * x + y * y;
	}

	/**
	 * The cross product between this and an other vector u can be calculated by
	 * take the area between 2 vectors.
	 * 
	 * @param vector
	 *            The vector where the cross product will get calculated on.
	 * @return The area between two vectors.
	 */
	public final Vector cross(Point vector) {
		Vector cross = new Vector();
		// Both components hold the scalar 2D cross product, one with each sign. For this (1,0) and
		// argument (0,1), the result is (1, -1).
		cross.x = vector.y * x - vector.x * y;
		cross.y = vector.x * y - vector.y * x;
		return cross;
	}

	/**
	 * Retrieve the angle of this vector
	 * 
	 * @return The vector angle in radians
	 */
	public final float angle() {
		return (float) Math.atan2(y, x);
	}

	/**
	 * Compute the squared distance between this vector and (x, y)
	 * 
	 * @param x
	 *            The x component where the distance is computed
	 * @param y
	 *            The y component where the distance is computed
	 * @return The squared distance
	 */
	public final float magnitude(float x, float y) {
		float dx = (this.x - x);
		float dy = (this.y - y);
		// The sum of squares is never negative, so abs does not change the value. The result is
		// the squared distance, not the length.
		return Math.abs(dx * dx + dy * dy);
	}

	/**
	 * Compute the magnitude of this vector
	 * 
	 * @return The magnitude of this vector
	 */
	public final float magnitude() {
		return Math.abs(x * x + y * y);
	}

	/**
	 * Get the absolute values of this vector
	 */
	public final void abs() {
		x = Math.abs(x);
		y = Math.abs(y);
	}

	/**
	 * Whether the values of this vector are valid values which aren't NaN or
	 * infinite
	 * 
	 * @return True when the values are valid
	 */
	public final boolean isValid() {
		return !Float.isNaN(x) && !Float.isInfinite(x) && !Float.isNaN(y) && !Float.isInfinite(y);
	}

	/**
	 * Whether this vector is zero
	 * 
	 * @return True when the x and y are zero
	 */
	public final boolean isZero() {
		// The test compares bit patterns, so -0.0 does not count as zero. Transform.write then
		// stores such a position.
		return Float.floatToIntBits(x) == Float.floatToIntBits(0) && Float.floatToIntBits(y) == Float.floatToIntBits(0);
	}

	/**
	 * Whether this vector is one
	 * 
	 * @return True when the x and y are one
	 */
	public final boolean isOne() {
		return (Float.floatToIntBits(x) == Float.floatToIntBits(1)) && (Float.floatToIntBits(y) == Float.floatToIntBits(1));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Vector clone() {
		// Returns a plain Vector even when called on a subclass such as Rectangle, so size and
		// rotation are dropped.
		return new Vector(x, y);
	}

	/**
	 * Compute the length between two vectors
	 * 
	 * @param x1
	 *            The x component of the first vector
	 * @param y1
	 *            The y component of the first vector
	 * @param x2
	 *            The x component of the second vector
	 * @param y2
	 *            The y component of the second vector
	 * @return The distance between vector (x1,y1) and vector (x2,y2)
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Compute the magnitude between two vectors
	 * 
	 * @param x1
	 *            The x component of the first vector
	 * @param y1
	 *            The y component of the first vector
	 * @param x2
	 *            The x component of the second vector
	 * @param y2
	 *            The y component of the second vector
	 * @return The squared distance between vector (x1,y1) and vector (x2,y2)
	 */
	public static float magnitude(float x1, float y1, float x2, float y2) {
		float dx = (x1 - x2);
		float dy = (y1 - y2);
		return Math.abs(dx * dx + dy * dy);
	}

	/**
	 * Compute the dot of both vectors
	 * 
	 * @param matrix1
	 *            A vector
	 * @param matrix2
	 *            An other vector
	 * @return The dot product of both vectors
	 */
	public static float dot(Vector matrix1, Vector matrix2) {
		return matrix1.x * matrix2.x + matrix1.y * matrix2.y;
	}

	/**
	 * Computes the area between the corner of two vectors.
	 * 
	 * @param matrix1
	 *            A vector
	 * @param matrix2
	 *            An other vector
	 * @return The area between two vectors.
	 */
	public static float cross(Vector matrix1, Vector matrix2) {
		return matrix1.x * matrix2.y - matrix1.y * matrix2.x;
	}

	/**
	 * Add vector a with another vector b and set this to vector u
	 * 
	 * @param a
	 *            A vector a
	 * @param b
	 *            A vector b
	 * @param u
	 *            A vector where the result will be set to
	 */
	public static void add(Vector a, Vector b, Vector u) {
		// u is assigned before b is read, so if u is the same object as b, the result becomes a +
		// a rather than a + b. The same holds for sub, mul and div.
		u.to(a);
		u.add(b);
	}

	/**
	 * Subtract vector a with another vector b and set this to vector u
	 * 
	 * @param a
	 *            A vector a
	 * @param b
	 *            A vector b
	 * @param u
	 *            A vector where the result will be set to
	 */
	public static void sub(Vector a, Vector b, Vector u) {
		u.to(a);
		u.sub(b);
	}

	/**
	 * Multiply vector a with another vector b and set this to vector u
	 * 
	 * @param a
	 *            A vector a
	 * @param b
	 *            A vector b
	 * @param u
	 *            A vector where the result will be set to
	 */
	public static void mul(Vector a, Vector b, Vector u) {
		u.to(a);
		u.mul(b);
	}

	/**
	 * Divide vector a with another vector b and set this to vector u
	 * 
	 * @param a
	 *            A vector a
	 * @param b
	 *            A vector b
	 * @param u
	 *            A vector where the result will be set to
	 */
	public static void div(Vector a, Vector b, Vector u) {
		u.to(a);
		u.div(b);
	}
}
