/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics), which no
 * registry here serves. Here: a singleton that sends nothing anywhere; it keeps the collection flag
 * it is given (null until one is given) and every event it is given (name and a copy of its
 * parameters), in order.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private Boolean collectionEnabled;

	private final List<LoggedEvent> events = new ArrayList<>();

	private FirebaseAnalytics() { }

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if(instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	/**
	 * No name check here; Firebase Analytics drops events whose names break its naming rules, but
	 * this stub records every one.
	 */
	public void logEvent(String name, Bundle params) {
		synchronized(events) {
			events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
		}
	}

	/** Test hook: the collection flag last given, null if none was. */
	public Boolean collectionEnabled() {
		return collectionEnabled;
	}

	/** Test hook: the events logged so far, oldest first. */
	public List<LoggedEvent> loggedEvents() {
		synchronized(events) {
			return Collections.unmodifiableList(new ArrayList<>(events));
		}
	}

	/** Test hook: drops the singleton and what it recorded. */
	public static synchronized void reset() {
		instance = null;
	}

	//-----------------------------------------------
	/** Test hook: one logged event. */
	public static final class LoggedEvent {

		public final String name;

		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

}
