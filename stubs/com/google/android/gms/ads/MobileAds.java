// Stand-in for Google Mobile Ads (not served here): hands out the rewarded video ad, under the
// short name a(Context) that the app calls. No ad server here (see RewardedVideoAd).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
