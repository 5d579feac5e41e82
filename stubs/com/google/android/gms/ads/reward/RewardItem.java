/*
 * Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads), which no registry
 * here serves. Here: the reward a watched ad grants; the project only receives it, so it has none of
 * the SDK's members.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

}
