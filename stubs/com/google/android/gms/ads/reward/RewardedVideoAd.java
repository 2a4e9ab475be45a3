// Stand-in for Google Mobile Ads (not served here): a rewarded video that never loads. No ad
// server here: every loadAd reports no fill (AdRequest.ERROR_CODE_NO_FILL, posted on the main
// looper) to the listener set at the time of the load; isLoaded() is false, show() does nothing.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener adListener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
