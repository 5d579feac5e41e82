/*
 * Connects the "firebase:rewardedVideoAd" event channel to Google Mobile Ads rewarded video ads,
 * keeping one ad object per ad unit ID in the ads map. Incoming events set up the ad SDKs with the
 * consent flag, load, show or clear ads, and check or query connectivity. Each handler that
 * touches an SDK or the map does its work on the activity's UI thread. SDK callbacks are sent back
 * on the same channel as reward, left, close, open, error and ready events carrying the unit ID,
 * and a unit is reloaded after each close or failed load. The owning plugin forwards resume, pause
 * and destroy, and destroy also removes every channel listener.
 */
package io.syremex.firebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.metadata.MetaData;

import io.syremex.app.AppActivity;
import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

//----------------------
class FirebaseRewardedVideoAd {

	/**
	 * Callers send the first group of names below on this channel as requests, and the second
	 * group comes back as notifications from the ad listener.
	 */
	private static final String PUBLIC_CHANNEL_NAME  = "firebase:rewardedVideoAd";
	//---------
	private static final String CHECK_NETWORK_STATE  = "checkIC";
	private static final String GET_NETWORK_STATE    = "getIC"; // ic == internet connection
	private static final String INIT_EVENT_NAME      = "init";
	private static final String LOAD_EVENT_NAME      = "load";
	private static final String SHOW_EVENT_NAME      = "show";
	private static final String CLEAR_EVENT_NAME     = "clear";
	//---------
	private static final String ON_REWARD_EVENT_NAME = "reward";
	private static final String ON_LEFT_EVENT_NAME   = "left";
	private static final String ON_CLOSE_EVENT_NAME  = "close";
	private static final String ON_OPEN_EVENT_NAME   = "open";
	private static final String ON_ERROR_EVENT_NAME  = "error";
	private static final String ON_READY_EVENT_NAME  = "ready";

	//---------------------------------------------------
	private final AtomicBoolean internetConnection = new AtomicBoolean(true);
	
	//---------------------------------------------------
	private boolean privacyConsent = false;
	
	//---------------------------------------------------
	private final Callback<Event> onInit;
	private final Callback<Event> onCheckNetworkState;
	private final Callback<Event> onGetNetworkState;
	private final Callback<Event> onLoad;
	private final Callback<Event> onShow;
	private final Callback<Event> onClear;
	
	//---------------------------------------------------
	final Map<String, RewardedVideoAdInstance> ads = new Map<>(4);
	
	//---------------------------------------------------
	final BlockingChannel publicFirebaseAdsChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);

	//---------------------------------------------------
	final String getError(int err) {
		String error;
		
		switch(err) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR: error = "ERROR_CODE_INTERNAL_ERROR"; break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST: error = "ERROR_CODE_INVALID_REQUEST"; break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR: error = "ERROR_CODE_NETWORK_ERROR"; break;
		case AdRequest.ERROR_CODE_NO_FILL: error = "ERROR_CODE_NO_FILL"; break;
		default : error = "UNKNOWN: " + err; 
		}
		
		return error;
	}
	
	
	//---------------------------------------------------
	FirebaseRewardedVideoAd(SyremexFirebase firebase) {
		onInit = (event)->{
			// The data is expected as an Object[] of app ID, consent flag and a Map. It is cast
			// before the UI-thread hop, and the null check runs on the UI thread.
			Object[] data = (Object[]) event.getData();
			
			firebase.activity().runOnUiThread(()->{
					if(data == null) {
						Logger.error("FirebaseRewardedVideoAd#OnInit: data==null");
						return;
					}
					
					// ---------------
					String appID = (String) data[0];
					privacyConsent = (boolean) data[1];
					// ---------------
					Map map  = (Map) data[2];
					// ---------------
					

					MetaData metaData = new MetaData(firebase.activity());
					metaData.set("gdpr.consent", privacyConsent);
					metaData.set("privacy.consent", Boolean.valueOf(privacyConsent));
					metaData.commit();
					AppLovinPrivacySettings.setHasUserConsent(privacyConsent, firebase.activity());
					AppLovinPrivacySettings.setIsAgeRestrictedUser(false, firebase.activity());
					AppLovinSdk.initializeSdk(firebase.activity());
					MobileAds.initialize(firebase.activity(), appID);
					//--------------------------------------
				}
			);
		};
		
		onCheckNetworkState = (event)->
			firebase.activity().runOnUiThread(()->{
					ConnectivityManager cm = (ConnectivityManager) firebase.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					// With no active network the device counts as disconnected.
					boolean connected = activeNetwork != null && activeNetwork.isConnected();

					internetConnection.set(connected);

					// After the flag is updated, every ad that is already loaded is announced
					// again with a ready event.
					if(ads != null) {
						ads.forEach((k,v)-> {
							if(v.isLoaded()) {
								publicFirebaseAdsChannel.emit(ON_READY_EVENT_NAME, k);
							}
							return true;
						});
					}
				}
			);
		
		onGetNetworkState = (event)->{
				// Answers by writing the cached flag into the Bucket the caller passed; no system
				// query happens here.
				Bucket bucket = (Bucket) event.getData();
				bucket.setData(internetConnection.get());
			};
		
		onLoad = (event)->{
				// The unit ID is captured by the listener below, so every event it emits names its
				// own unit.
				final String adUnitID = (String) event.getData();
				
				firebase.activity().runOnUiThread(()->{
					RewardedVideoAd rAd = MobileAds.getRewardedVideoAdInstance(firebase.activity());
					RewardedVideoAdListener listener = new RewardedVideoAdListener() {

						@Override
						public void onRewarded(RewardItem item) {
							publicFirebaseAdsChannel.emit(ON_REWARD_EVENT_NAME, adUnitID);
						}

						@Override
						public void onRewardedVideoAdLeftApplication() {
							publicFirebaseAdsChannel.emit(ON_LEFT_EVENT_NAME, adUnitID);
						}

						@Override
						public void onRewardedVideoAdClosed() {
							// Reloads on close so the next show has an ad ready; the lookup runs
							// on the UI thread and is skipped if clear has removed the unit.
							firebase.activity().runOnUiThread(()->{
								RewardedVideoAdInstance instance = ads.get(adUnitID);
								if(instance != null) {
									instance.load();
								}
							});
							
							publicFirebaseAdsChannel.emit(ON_CLOSE_EVENT_NAME, adUnitID);
						}

						@Override
						public void onRewardedVideoAdFailedToLoad(int err) {
							firebase.activity().runOnUiThread(()->{
								RewardedVideoAdInstance instance = ads.get(adUnitID);
								if(instance != null) {
									instance.load();
								}
							});
							
							// A failed load is retried right away through the same reload path;
							// the payload is the unit ID, the readable error name and a trailing
							// 0.
							publicFirebaseAdsChannel.emit(ON_ERROR_EVENT_NAME, adUnitID, getError(err), 0);
						}

						@Override
						public void onRewardedVideoAdLoaded() {
							publicFirebaseAdsChannel.emit(ON_READY_EVENT_NAME, adUnitID);
						}

						@Override
						public void onRewardedVideoAdOpened() {
							publicFirebaseAdsChannel.emit(ON_OPEN_EVENT_NAME, adUnitID);
						}

						@Override
						public void onRewardedVideoStarted() {
						}

						@Override
						public void onRewardedVideoCompleted() {
						}

						
					};
					
					// Building the instance attaches the listener and starts the first load, so
					// putting it in the map also starts loading it.
					RewardedVideoAdInstance adInstance = new RewardedVideoAdInstance(adUnitID, rAd, listener);
					ads.put(adUnitID, adInstance);
				});
				
			};
		
		onShow = (event)->{
				// An unknown unit ID, or an ad that has not finished loading, is ignored without
				// any event.
				String data = event.asString();
				
				firebase.activity().runOnUiThread(()->{
					RewardedVideoAdInstance adInstance = ads.get(data);
					
					if(adInstance != null) {
						adInstance.show();
					}
				});
				
			};
		
		onClear = (event)->{
				firebase.activity().runOnUiThread(()->{
					// Close or failed-load callbacks that come in later for cleared units find no
					// entry and skip the reload.
					ads.clear();
				});
			};
			
			// -------------------------------------------------
			publicFirebaseAdsChannel.listen(CHECK_NETWORK_STATE, onCheckNetworkState);
			// All six handlers are registered last, after every callback field has been assigned.
			publicFirebaseAdsChannel.listen(GET_NETWORK_STATE, onGetNetworkState);
			publicFirebaseAdsChannel.listen(INIT_EVENT_NAME, onInit);
			publicFirebaseAdsChannel.listen(LOAD_EVENT_NAME, onLoad);
			publicFirebaseAdsChannel.listen(SHOW_EVENT_NAME, onShow);
			publicFirebaseAdsChannel.listen(CLEAR_EVENT_NAME, onClear);
	}
	
	//---------------------------------------------------
	public void onStart(AppActivity thisActivity) {
		
	}
	
	//---------------------------------------------------
	void onResume(AppActivity thisActivity) {
		// Each stored ad receives the activity's resume and pause.
		ads.forEach((k,v)->{
			v.ad.resume(thisActivity);
			return true;
		});
		
	}
	
	//---------------------------------------------------
	void onPause(AppActivity thisActivity) {
		ads.forEach((k,v)->{
			v.ad.pause(thisActivity);
			return true;
		});
	}
	
	//---------------------------------------------------
	public void onStop(AppActivity thisActivity) {
		
	}
	
	//---------------------------------------------------
	public void onBackPressed() {
	}
	
	//---------------------------------------------------
	void onDestroy(AppActivity thisActivity) {
		// Every ad is destroyed before the listeners are detached; the map itself is left as it
		// is.
		ads.forEach((k,v)->{
			v.ad.destroy(thisActivity);
			return true;
		});
		
		publicFirebaseAdsChannel.stopListen(CHECK_NETWORK_STATE, onCheckNetworkState);
		publicFirebaseAdsChannel.stopListen(GET_NETWORK_STATE, onGetNetworkState);
		publicFirebaseAdsChannel.stopListen(INIT_EVENT_NAME, onInit);
		publicFirebaseAdsChannel.stopListen(LOAD_EVENT_NAME, onLoad);
		publicFirebaseAdsChannel.stopListen(SHOW_EVENT_NAME, onShow);
		publicFirebaseAdsChannel.stopListen(CLEAR_EVENT_NAME, onClear);
	}
	
	//---------------------------------------------------
	static class RewardedVideoAdInstance {
		/**
		 * Pairs an ad unit ID with the SDK ad object that loads and shows it.
		 */
		final String adUnitID;
		final RewardedVideoAd ad;		
		
		RewardedVideoAdInstance(String id, RewardedVideoAd rewardedVideoAd, RewardedVideoAdListener listener) {
			adUnitID = id;
			ad = rewardedVideoAd;
			// The listener is attached before the first loadAd, so that load's loaded or failed
			// callback reaches it.
			ad.setRewardedVideoAdListener(listener);
			load();
		}
		
		/**
		 * Builds a fresh default request on each call; it serves the first load and every reload
		 * after a close or failure.
		 */
		final void load() {
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adUnitID, adRequest);
		}
		
		final void show() {
			// Showing an ad that is not loaded does nothing.
			if(isLoaded()) {
				ad.show();
			}
		}
		
		final boolean isLoaded() {
			return ad.isLoaded();
		}
	}

}
