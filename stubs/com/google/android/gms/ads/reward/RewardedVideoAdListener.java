/*
 * Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener (Google Mobile Ads), which
 * no registry here serves. Here: what a rewarded video ad reports to its owner.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();

	void onRewardedVideoAdClosed();

	void onRewarded(RewardItem reward);

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewardedVideoCompleted();

}
