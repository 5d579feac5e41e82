package io.syremex.app;

/**
 * Receives the activity's lifecycle callbacks; {@link AppActivity} calls each before the
 * platform's own handling.
 */
public interface ActivityLifecycle
{
	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	/**
	 * Called for each press of the back button, like the other callbacks before the platform's own
	 * handling.
	 */
	void onBackPressed();
}
