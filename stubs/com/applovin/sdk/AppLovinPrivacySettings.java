/*
 * Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin SDK), which no registry here
 * serves. Here: keeps the consent settings it is given and does nothing else.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

	private static volatile Boolean hasUserConsent;

	private static volatile Boolean isAgeRestrictedUser;

	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
		AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
	}

	public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
		AppLovinPrivacySettings.isAgeRestrictedUser = isAgeRestrictedUser;
	}

	/** Test hook: the user consent last given, null if none was. */
	public static Boolean userConsent() {
		return hasUserConsent;
	}

	/** Test hook: the age restriction last given, null if none was. */
	public static Boolean ageRestrictedUser() {
		return isAgeRestrictedUser;
	}

	/** Test hook: forgets the settings. */
	public static void reset() {
		hasUserConsent = null;
		isAgeRestrictedUser = null;
	}

}
