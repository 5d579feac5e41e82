/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config), which
 * no registry here serves. Here: a singleton with no server behind it. Defaults are kept as strings,
 * as Firebase keeps them, and the getters convert them as Firebase's do; a missing or unparsable
 * key gives "", false, 0 or 0.0. Fetching brings nothing new, so the returned tasks have already
 * completed successfully with nothing activated.
 */
package com.google.firebase.remoteconfig;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

	private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

	private static FirebaseRemoteConfig instance;

	private Map<String, String> defaults = new HashMap<>();

	private FirebaseRemoteConfig() { }

	public static synchronized FirebaseRemoteConfig getInstance() {
		if(instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	/** Nothing is ever fetched, so there is no fetch for the settings to govern. */
	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		return new CompletedTask<>();
	}

	/** Replaces the defaults; each value is kept as its string form. */
	public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
		Map<String, String> strings = new HashMap<>();
		for(Map.Entry<String, Object> entry : defaults.entrySet()) {
			strings.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		this.defaults = strings;
		return new CompletedTask<>();
	}

	public Task<Boolean> fetchAndActivate() {
		return new CompletedTask<>();
	}

	public Task<Boolean> activate() {
		return new CompletedTask<>();
	}

	public String getString(String key) {
		String value = defaults.get(key);
		return value == null ? "" : value;
	}

	public boolean getBoolean(String key) {
		// Anything but 1|true|t|yes|y|on (case-insensitive) reads as false.
		String value = defaults.get(key);
		return value != null && TRUE_REGEX.matcher(value).matches();
	}

	public long getLong(String key) {
		String value = defaults.get(key);
		if(value == null) {
			return 0L;
		}
		try {
			return Long.parseLong(value.trim());
		} catch(NumberFormatException e) {
			return 0L;
		}
	}

	public double getDouble(String key) {
		String value = defaults.get(key);
		if(value == null) {
			return 0.0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch(NumberFormatException e) {
			return 0.0;
		}
	}

	/** Test hook: drops the singleton, so the next getInstance() starts with no defaults. */
	public static synchronized void reset() {
		instance = null;
	}

	//-----------------------------------------------
	/** A task that has already completed successfully; a listener added to it runs at once. */
	private static final class CompletedTask<TResult> extends Task<TResult> {

		@Override
		public boolean isSuccessful() {
			return true;
		}

		@Override
		public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
			// The listener runs inline on the caller's thread, whereas Play services posts it to
			// the main thread even for a completed task.
			listener.onComplete(this);
			return this;
		}
	}

}
