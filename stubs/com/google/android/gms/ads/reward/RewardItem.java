/*
 * Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads), which no registry
 * here serves. Here: the reward a watched ad grants.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

	String getType();

	int getAmount();

}
