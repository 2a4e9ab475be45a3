// Stand-in for Google Mobile Ads (not served here): hands out the rewarded video ad.
// No ad server here (see RewardedVideoAd).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on each call, unlike the real SDK's singleton.
        return new RewardedVideoAd();
    }
}
