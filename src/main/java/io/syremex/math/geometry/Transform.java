package io.syremex.math.geometry;

import io.syremex.colors.RGB;
import io.syremex.files.DataFile;
import io.syremex.math.MathUtils;
import io.syremex.util.ToStringBuilder;

import java.io.IOException;

/**
 * Transform class, contains translation, scaling and rotation data
 */
public class Transform implements DataFile.Entity {

	/**
	 * The position of this transform containing the translation data
	 */
	public final Vector p = new Vector(0, 0);

	/**
	 * The scale of this transform containing the scaling data
	 */
	public final Vector s = new Vector(1, 1);

	/**
	 * The rotation of this transform containing the cosine and sine of the
	 * angle
	 */
	public final Vector r = new Vector(1, 0);

	/**
	 * The rotation angle of this transform
	 */
	public float a;

	/**
	 * Create transform
	 */
	public Transform() {}

	/**
	 * Create transform from another transform
	 * 
	 * @param transform
	 *            A transform
	 */
	public Transform(Transform transform) {
		set(transform);
	}

	/**
	 * Made this transform the identity which zero's the position, one's the
	 * scale and set the rotations to the identity
	 */
	public final void identity() {
		// Position, scale, rotation vector and angle must be reset together. Otherwise r would no
		// longer match a = 0.
		p.zero();
		s.one();
		r.to(1, 0);
		a = 0;
	}

	/**
	 * Set this transform to an other transform
	 * 
	 * @param transform
	 *            The transform from which this should be made equal
	 */
	public final void set(Transform transform) {
		p.to(transform.p);
		s.to(transform.s);
		r.to(transform.r);
		a = transform.a;
	}

	/**
	 * Set the position, scale and angle of this transform to the parsed
	 * transform's position, scale and angle
	 * 
	 * @param transform
	 *            A transform where the position, scale and angle are taken
	 *            from
	 */
	public final void to(Transform transform) {
		// Unlike set, r is not copied here, so r may no longer match the new angle a until rotate
		// is called.
		p.x = transform.p.x;
		p.y = transform.p.y;

		s.x = transform.s.x;
		s.y = transform.s.y;

		a = transform.a;
	}
	
	/**
	 * Add this transform's position, scale and angle with an other transform's
	 * position, scale and angle
	 * 
	 * @param transform
	 *            A transform where the position, scale and angle will get
	 *            added
	 */
	public final void add(Transform transform) {
		// Positions and angles are summed, but scales are multiplied. Adding a transform with
		// scale (2, 2) to one with scale (3, 3) gives (6, 6), not (5, 5).
		p.x += transform.p.x;
		p.y += transform.p.y;

		s.x *= transform.s.x;
		s.y *= transform.s.y;
		
		a += transform.a;
	}

	/**
	 * Set the position of this transform
	 * 
	 * @param x
	 *            new x position
	 * @param y
	 *            new y position
	 */
	public final void to(float x, float y) {
		p.to(x, y);
	}

	/**
	 * Set the scale of this transform
	 * 
	 * @param x
	 *            new scale on x axis
	 * @param y
	 *            new scale on y axis
	 */
	public final void scale(float x, float y) {
		s.to(x, y);
	}

	/**
	 * Set the rotation angle of this transform
	 * 
	 * @param a
	 *            angle in radians
	 */
	public final void rotate(float a) {
		this.a = a;
		// Angle and rotation vector are updated together. Vector.transform reads r, while
		// invTransform reads a, so both have to match.
		r.x = MathUtils.cos(a);
		r.y = MathUtils.sin(this.a);
	}

	/**
	 * No matching hashCode override is shown, so equal transforms may hash differently. Floats are
	 * compared by bit pattern, so 0.0 and -0.0 differ and NaN equals NaN.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		Transform transform = (Transform) o;
		if (Float.floatToIntBits(a) != Float.floatToIntBits(transform.a)) {
			return false;
		}
		if (!p.equals(transform.p)) {
			return false;
		}
		if (!s.equals(transform.s)) {
			return false;
		}
		if (!r.equals(transform.r)) {
			return false;
		}
		return true;

	}

	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("position", p);
		builder.append("scale", s);
		builder.append("rotation", r);
		builder.append("angle", a);
		return builder.toString();
	}

	@Override
	public void write(DataFile file) throws IOException {
		// Three flag booleans are written first, and only non-default parts follow. read must take
		// the flags in the same order, position, scale, angle. A -0.0 angle counts as present
		// because the bit patterns differ.
		boolean hasPosition = file.writeBoolean(!p.isZero());
		boolean hasScale = file.writeBoolean(!s.isOne());
		boolean hasAngle = file.writeBoolean(Float.floatToIntBits(a) != Float.floatToIntBits(0.0f));

		if (hasPosition) {
			file.write(p);
		}
		if (hasScale) {
			file.write(s);
		}
		if (hasAngle) {
			file.writeFloat(a);
		}
	}

	@Override
	public void read(DataFile file) throws IOException {
		// The old format has no flags and always stores position, scale and angle. Fields missing
		// from the new format keep their current values, not the defaults. r is never read, and is
		// recomputed from the angle whenever an angle is read.
		if (RGB.USE_OLD_FORMAT) {
			file.read(p);
			file.read(s);
			rotate(file.readFloat());
		} else {
			boolean hasP = file.readBoolean();
			boolean hasS = file.readBoolean();
			boolean hasA = file.readBoolean();

			if (hasP) {
				file.read(p);
			}
			if (hasS) {
				file.read(s);
			}
			if (hasA) {
				rotate(file.readFloat());
			}
		}
	}

	/**
	 * Retrieve the extension of this class
	 * 
	 * @return The extension
	 */
	@Override
	public String extension() {
		return getClass().getName();
	}
}
