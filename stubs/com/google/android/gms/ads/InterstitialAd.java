// Stand-in for Google Mobile Ads (not served here): a full-screen ad that never loads.
// No ad server here: every load reports no fill (onAdFailedToLoad(3), posted on the main
// looper) to the listener set at the time of the load; isLoaded() is false, show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
