/*
 * Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin SDK), which no registry here
 * serves. Here: keeps the user consent it is given; there is no ad network for the age restriction
 * to govern, so that is not kept.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

	private static volatile Boolean hasUserConsent;

	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
		AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
	}

	public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) { }

	/** Test hook: the user consent last given, null if none was. */
	public static Boolean userConsent() {
		return hasUserConsent;
	}

	/** Test hook: forgets the consent. */
	public static void reset() {
		hasUserConsent = null;
	}

}
