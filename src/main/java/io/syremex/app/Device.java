/*
 * Platform kinds with checks for each; App.device always reports Android.
 */
package io.syremex.app;

public enum Device
{
	Desktop, Android;
	
	final public boolean isAndroid()
	{
		return this == Android;
	}

	final public boolean isDesktop()
	{
		return this == Desktop;
	}
}
