/*
 * Plugin entry point that builds the four Firebase helpers in initialize and then registers itself
 * for activity lifecycle callbacks. Lifecycle calls are passed on to the rewarded-ad helper.
 * onDestroy also frees the analytics, crashlytics and remote config helpers. release only drops
 * the references and unregisters, and the lifecycle methods use the helpers without null checks.
 */
package io.syremex.firebase;

import io.syremex.app.Plugin;

public class SyremexFirebase extends Plugin {

	public SyremexFirebase() { }
	
	private SyremexFirebaseRemoteConfig remoteConfig;
	
	private SyremexFirebaseAnalytics firebaseAnalytics;
	
	private FirebaseRewardedVideoAd rewardedVideoAd;
	
	private FirebaseCrashlytics crashlytics;
	
	//-----------------------------------------------
	@Override
	public void initialize() {
		// The helpers are created before the lifecycle listener is added, so no lifecycle callback
		// can arrive while they are still null.
		rewardedVideoAd = new FirebaseRewardedVideoAd(this);
		crashlytics = new FirebaseCrashlytics(this);
		remoteConfig = new SyremexFirebaseRemoteConfig(this);
		firebaseAnalytics = new SyremexFirebaseAnalytics(this);
		activity().addLifecycleListener(this);
	}

	@Override
	public void release() {
		// Clearing these references does not call free on any helper; only onDestroy does that.
		rewardedVideoAd = null;
		crashlytics = null;
		remoteConfig = null;
		firebaseAnalytics = null;
		activity().removeLifecycleListener(this);
	}

	//-----------------------------------------------
	@Override
	public void onStart() {
		rewardedVideoAd.onStart(activity());
	}

	//-----------------------------------------------
	@Override
	public void onResume() {
		rewardedVideoAd.onResume(activity());
	}
	
	//-----------------------------------------------
	@Override
	public void onPause() {
		rewardedVideoAd.onPause(activity());
	}
	
	//-----------------------------------------------
	@Override
	public void onStop() {
		rewardedVideoAd.onStop(activity());
	}
	
	//-----------------------------------------------
	@Override
	public void onDestroy() {
		rewardedVideoAd.onDestroy(activity());
		firebaseAnalytics.free();
		crashlytics.free();
		remoteConfig.free();
	}
	
	//-----------------------------------------------
	@Override
	public void onBackPressed() {
		rewardedVideoAd.onBackPressed();
	}
	
}
