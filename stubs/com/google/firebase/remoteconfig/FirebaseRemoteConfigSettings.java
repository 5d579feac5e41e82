/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
 * Config), which no registry here serves. Here: holds the minimum fetch interval it is built with;
 * the stand-in FirebaseRemoteConfig never fetches, so nothing reads it.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

	private final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder) {
		minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
	}

	//-----------------------------------------------
	public static class Builder {

		private long minimumFetchIntervalInSeconds;

		public Builder setMinimumFetchIntervalInSeconds(long duration) {
			minimumFetchIntervalInSeconds = duration;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}

}
