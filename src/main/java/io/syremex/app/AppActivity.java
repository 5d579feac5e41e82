/*
 * Base activity that fans each lifecycle callback out to the registered ActivityLifecycle
 * listeners before calling the platform implementation. Back presses reach only the listeners, and
 * the default back behaviour runs only through propagateOnBackPressed. onCreate clears the
 * listeners and resets BlockingChannel, so only listeners registered during or after creation get
 * callbacks.
 */
package io.syremex.app;

import android.app.Activity;
import android.os.Bundle;

import io.syremex.collections.Array;
import io.syremex.events.BlockingChannel;

public abstract class AppActivity extends Activity
{
	private Array<ActivityLifecycle> lifecycleListeners = new Array<>();

	public void addLifecycleListener (ActivityLifecycle listener)
	{
		lifecycleListeners.add (listener);
	}
	
	public void removeLifecycleListener (ActivityLifecycle listener)
	{
		lifecycleListeners.remove (listener);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		lifecycleListeners.empty();
		BlockingChannel.reset();
	}
	
	@Override
	public void onStart()
	{
		for (ActivityLifecycle al : lifecycleListeners) {
			al.onStart();	
		}
	
		super.onStart();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		for (ActivityLifecycle al : lifecycleListeners) {
			al.onResume();
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		for (ActivityLifecycle al : lifecycleListeners) {
			al.onPause();
		}
		
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		for (ActivityLifecycle al : lifecycleListeners) {
			al.onStop();
		}
		
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		for (ActivityLifecycle al : lifecycleListeners) {
			al.onDestroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// No super call, so a back press only takes effect if a listener path leads to
		// propagateOnBackPressed, as Canvas and App do.
		for (ActivityLifecycle al : lifecycleListeners) {
			al.onBackPressed();
		}
	}
	
	public void propagateOnBackPressed()
	{
		// Any exception from the default back handling is swallowed.
		try {
			super.onBackPressed();
		} catch (Exception e) {}
	}

	@Override
	public void onStateNotSaved()
	{
	}

	/* Fields .................................. */
	protected App app;

}
