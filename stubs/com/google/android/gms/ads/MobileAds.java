/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads), which no registry here
 * serves. Here: initialize keeps the app id it is given; the rewarded video ads it hands out play
 * nothing. Loading one fetches nothing and reports it loaded on the main thread's next turn, as the
 * SDK reports a finished load; showing a loaded one reports opened, started, completed, rewarded
 * and closed, in that order, and uses it up, so it must be loaded again before the
 * next show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

	private static volatile String applicationId;

	private MobileAds() { }

	public static void initialize(Context context, String applicationCode) {
		applicationId = applicationCode;
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		// Each call gives a new ad here; the Google Mobile Ads SDK hands back one shared instance.
		return new PlayNothingRewardedVideoAd();
	}

	/** Test hook: the app id last given to initialize, null if none was. */
	public static String applicationId() {
		return applicationId;
	}

	/** Test hook: forgets the app id. */
	public static void reset() {
		applicationId = null;
	}

	//-----------------------------------------------
	private static final class PlayNothingRewardedVideoAd implements RewardedVideoAd {

		private static final RewardItem REWARD = new RewardItem() { };

		private final Handler mainThread = new Handler(Looper.getMainLooper());

		private RewardedVideoAdListener listener;

		private boolean loaded;

		@Override
		public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
		}

		@Override
		public void loadAd(String adUnitId, AdRequest request) {
			mainThread.post(()->{
				// A destroyed ad has no listener and no longer loads.
				if(listener != null) {
					loaded = true;
					listener.onRewardedVideoAdLoaded();
				}
			});
		}

		@Override
		public boolean isLoaded() {
			return loaded;
		}

		@Override
		public void show() {
			if(!loaded) {
				return;
			}
			// A shown ad is used up; it is loaded again only by a new loadAd.
			loaded = false;
			RewardedVideoAdListener watcher = listener;
			if(watcher != null) {
				watcher.onRewardedVideoAdOpened();
				watcher.onRewardedVideoStarted();
				watcher.onRewardedVideoCompleted();
				watcher.onRewarded(REWARD);
				watcher.onRewardedVideoAdClosed();
			}
		}

		// Nothing plays, so there is nothing to pause or resume.
		@Override
		public void resume(Context context) { }

		@Override
		public void pause(Context context) { }

		@Override
		public void destroy(Context context) {
			listener = null;
			loaded = false;
		}
	}

}
