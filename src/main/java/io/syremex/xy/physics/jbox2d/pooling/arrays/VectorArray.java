/*
 * Caches one array per requested length, each slot holding a new Vector; later calls with that
 * length return the same array and the same Vector objects, still holding the values earlier
 * callers wrote.
 */
package io.syremex.xy.physics.jbox2d.pooling.arrays;

import io.syremex.collections.Map;
import io.syremex.math.geometry.Vector;

public class VectorArray {
	private final Map<Integer, Vector[]> map = new Map<>();

	public Vector[] get(final int length) {
		if (!map.containsKey(length)) map.put(length, getInitializedArray(length));
		return map.get(length);
	}

	private Vector[] getInitializedArray(final int length) {
		final Vector[] array = new Vector[length];
		for (int i = 0; i < length; i++) array[i] = new Vector();
		return array;
	}
}
