/*
 * Renders scene nodes as textured quads. Nodes added with addNode collect in a buffer, sort orders
 * them with Shell sort, and set turns each node's sprite into four vertices carrying texture
 * coordinates, color, opacity and texture index. set grows quad capacity when the buffer reaches
 * maxQuads. During its first 30 calls, clear samples the buffer size, then resizes both the buffer
 * and the quad capacity once to the average.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.rendering.MultipleTexturesDirectRender2;
import io.syremex.math.algorithms.sorting.Shell;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Transform;

public class DirectSceneRender extends MultipleTexturesDirectRender2 implements SceneRender {

	private final Array<SceneNode> buffer;
	/**
	 * Buffer sizes sampled by the first 30 clear() calls; set to null once averaged.
	 */
	private int[] lastFrames = new int[30];
	/**
	 * Next free slot in lastFrames, or -1 after the average is applied, which turns sampling off
	 * for good.
	 */
	private int frames = 0;

	public DirectSceneRender(int initialCapacity) {
		super(initialCapacity);
		buffer = new Array<SceneNode>(initialCapacity);
	}

	public DirectSceneRender(int argCapacity, boolean argReset) {
		super(argCapacity, argReset);
		buffer = new Array<SceneNode>(argCapacity);
	}

	public DirectSceneRender(int argMaxQuads, int argMaxTextures, boolean argDepth, boolean argBlending, ShaderProgram.PrecisionFormat argPrecision) {
		super(argMaxQuads, argMaxTextures, argDepth, argBlending, argPrecision);
		buffer = new Array<SceneNode>(argMaxQuads);
	}

	@Override
	public void free() {
		buffer.free();
		super.free();
	}

	/** records the buffer size of the first frames and then resizes to their average */
	@Override
	public final void clear() {

		if (frames > -1) {

			// Samples the size before the buffer is cleared below.
			lastFrames[frames++] = buffer.size;
			if (frames == lastFrames.length) {
				/*last frames in average */
				int currentFrames = 0;
				for (int i = 0; i < lastFrames.length; i++) {
					currentFrames += lastFrames[i];
				}

				// Integer average: sizes adding up to 1000 over 30 frames give 33.
				currentFrames /= lastFrames.length;


				buffer.resize(currentFrames);
				resize(currentFrames);
				frames = -1;
				lastFrames = null;
			}
		}

		buffer.clear();
	}

	@Override
	public final void emptyBuffer() {
		buffer.empty();
	}

	@Override
	public final void addNode(SceneNode argNode) {
		buffer.add(argNode);
	}

	@Override
	public final void sort() {
		//node sort
		Shell.sort(buffer);
	}

	@Override
	public final void set() {
		// Grows by half once the node count reaches capacity: 200 nodes at maxQuads 200 resize to
		// 300.
		if (buffer.size >= maxQuads) {
			int newSize = (int)(buffer.size * 1.5F);
			resize(newSize);
		}

		SceneNode node;
		SceneNodeSprite sprite;
		int size = buffer.size;
		for (int i = 0; i < size; i++) {

			//set new vertices
			node = buffer.get(i);
			sprite = node.sprite;
			// Writes the corners a, b, c and d that the four setVertex calls below read.
			setVertices(sprite.quadTransform, sprite.size);


			//setTexture
			float u,u2,v,v2;

			// Inverted sprites swap u and u2, which mirrors the image horizontally; v and v2 are
			// unchanged.
			if(sprite.inverted){
				//inverted texture
				u  = sprite.region.u.y;
				u2 = sprite.region.u.x;
				v  = sprite.region.v.x;
				v2 = sprite.region.v.y;
			}else{
				//nonInverted texture
				u  = sprite.region.u.x;
				u2 = sprite.region.u.y;
				v  = sprite.region.v.x;
				v2 = sprite.region.v.y;
			}

			//setColor
			final float color = sprite.color.r;
			final float color2 = sprite.color.g;
			final float color3 = sprite.color.b;

			final float alpha = sprite.opacity;
			final int texture = sprite.textureIndex;

			// corner A
			float x = a.x;
			float y = a.y;
			setVertex(x, y, u,  v, color, color2, color3, alpha, texture);

			// corner B
			x = b.x;
			y = b.y;
			setVertex(x, y, u,  v2, color, color2, color3, alpha, texture);

			// corner C
			x = c.x;
			y = c.y;
			setVertex(x, y, u2,  v2, color, color2, color3, alpha, texture);

			// corner D
			x = d.x;
			y = d.y;
			setVertex(x, y, u2,  v, color, color2, color3, alpha, texture);

			// Counts each quad written.
			quads++;
		}
	}

	@Override
	public int capacity() {
		return maxQuads;
	}

	private void setVertices(Transform t, Size size) {
		// Half extents: width 10 with t.s.x 2 gives offsetX 10.
		final float offsetX = (size.width  * t.s.x ) * 0.5f;
		final float offsetY = (size.height * t.s.y ) * 0.5f;
		//rotated
		if (t.a != 0) {
			setVertices(
					t.p.x,
					t.p.y,
					(size.width * t.s.x) * 0.5f,
					(size.height * t.s.y) * 0.5f,
					t.r.x,
					t.r.y);
		} else
			//axis parallel
			setVertices(
					t.p.x,
					t.p.y,
					offsetX,
					offsetY);
	}

	//corners of a quad around (x, y), rotated by the given cosine and sine
	private void setVertices(final float x, final float y,
							 final float halfWidth, final float halfHeight,
							 final float r_x,
							 final float r_y) {

		// Each corner is the center plus a local offset (±halfWidth, ±halfHeight) rotated as x' =
		// lx·cos − ly·sin, y' = lx·sin + ly·cos. With cos 1 and sin 0 it gives the same corners as
		// the axis-parallel overload.
		final float dx = -halfWidth, dy = -halfHeight;
		final float cos = r_x;
		final float sin = r_y;

		final float dyCos = dy * cos;
		final float dySin = dy * sin;
		final float hhCos = cos * halfHeight;
		final float hhSin = halfHeight * sin;

		final float leftX = dx * cos + x;
		final float rightX = x + halfWidth * cos;
		final float leftY = dx * sin + y;
		final float rightY = y + halfWidth * sin;

		a.x = leftX - dySin;
		a.y = leftY + dyCos;

		b.x = leftX - hhSin;
		b.y = leftY + hhCos;

		c.x = rightX - hhSin;
		c.y = hhCos + rightY;

		d.x = rightX - dySin;
		d.y = rightY + dyCos;
	}

	private void setVertices(final float x, final float y, final float halfWidth, final float halfHeight) {
		final float dx = halfWidth;
		final float dy = halfHeight;
		final float xx1 = x - dx;
		final float xx2 = x + dx;
		final float yy1 = y - dy;
		final float yy2 = y + dy;
		// Corners run (x−hw, y−hh), (x−hw, y+hh), (x+hw, y+hh), (x+hw, y−hh).
		a.x = xx1;
		a.y = yy1;

		b.x = xx1;
		b.y = yy2;

		c.x = xx2;
		c.y = yy2;

		d.x = xx2;
		d.y = yy1;
	}

}
