/*
 * Caches one zero-filled int array per requested length; every later call with that length returns
 * the same array, with whatever contents callers left in it.
 */
package io.syremex.xy.physics.jbox2d.pooling.arrays;

import io.syremex.collections.Map;

public class IntArray {
	private final Map<Integer, int[]> map = new Map<>();

	public int[] get(int length) {
		if (!map.containsKey(length)) map.put(length, getInitializedArray(length));
		return map.get(length);
	}

	private int[] getInitializedArray(int length) {
		return new int[length];
	}
}
