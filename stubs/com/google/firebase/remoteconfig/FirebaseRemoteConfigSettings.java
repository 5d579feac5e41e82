/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
 * Config), which no registry here serves. Here: the stand-in FirebaseRemoteConfig never fetches, so
 * the minimum fetch interval governs nothing and the settings keep nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

	private FirebaseRemoteConfigSettings() { }

	//-----------------------------------------------
	public static class Builder {

		/**
		 * Negative values are accepted here; Firebase throws.
		 */
		public Builder setMinimumFetchIntervalInSeconds(long duration) {
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}

}
