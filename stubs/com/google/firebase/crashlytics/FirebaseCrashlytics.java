/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics), which no
 * registry here serves. Here: a singleton that reports nothing anywhere; it keeps the collection flag
 * it is given (null until one is given), the user id and the exceptions it is given, in order; log
 * lines go nowhere.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

	private static FirebaseCrashlytics instance;

	private Boolean collectionEnabled;

	private String userId;

	private final List<Throwable> exceptions = new ArrayList<>();

	private FirebaseCrashlytics() { }

	public static synchronized FirebaseCrashlytics getInstance() {
		if(instance == null) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void setUserId(String identifier) {
		userId = identifier;
	}

	public void log(String message) { }

	/**
	 * A null throwable is recorded here too, whereas Crashlytics ignores it.
	 */
	public synchronized void recordException(Throwable throwable) {
		exceptions.add(throwable);
	}

	/** Test hook: the collection flag last given, null if none was. */
	public Boolean collectionEnabled() {
		return collectionEnabled;
	}

	/** Test hook: the user id last given, null if none was. */
	public String userId() {
		return userId;
	}

	/** Test hook: the exceptions given so far, oldest first. */
	public synchronized List<Throwable> exceptions() {
		return Collections.unmodifiableList(new ArrayList<>(exceptions));
	}

	/** Test hook: drops the singleton and what it recorded. */
	public static synchronized void reset() {
		instance = null;
	}

}
