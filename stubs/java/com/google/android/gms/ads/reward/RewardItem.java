// Stand-in for Google Mobile Ads' RewardItem (an ad service, not rebuilt): the reward of a watched video.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the SDK's.
 */
public interface RewardItem {
}
