// Stand-in for Google Mobile Ads (not served here): the reward of a watched video. No video is
// ever shown here, so none is ever handed out.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the real interface.
 */
public interface RewardItem {
}
