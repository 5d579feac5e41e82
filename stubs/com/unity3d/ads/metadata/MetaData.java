/*
 * Stand-in for com.unity3d.ads.metadata.MetaData (Unity Ads), which no registry here serves. Here:
 * set keeps the values it is given; commit makes them the committed settings, and nothing else
 * happens.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

	private static final Map<String, Object> committed = new HashMap<>();

	private final Map<String, Object> values = new HashMap<>();

	public MetaData(Context context) { }

	public boolean set(String key, Object value) {
		values.put(key, value);
		return true;
	}

	public void commit() {
		synchronized(committed) {
			committed.putAll(values);
		}
	}

	/** Test hook: the committed value of a key, null if none was committed. */
	public static Object committed(String key) {
		synchronized(committed) {
			return committed.get(key);
		}
	}

	/** Test hook: forgets the committed values. */
	public static void reset() {
		synchronized(committed) {
			committed.clear();
		}
	}

}
