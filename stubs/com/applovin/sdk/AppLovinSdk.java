/*
 * Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin SDK), which no registry here serves. Here:
 * there is no ad network to start, so initializeSdk does nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

	public static void initializeSdk(Context context) { }

}
