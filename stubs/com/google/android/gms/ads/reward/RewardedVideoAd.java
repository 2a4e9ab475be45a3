// Stand-in for Google Mobile Ads (not served here): a rewarded video that never loads, under
// the short names the app calls: a(listener) sets the listener, a(adUnitId, request) loads,
// a() is "is loaded", b() is "show". No ad server here: every load reports no fill (a(3),
// posted on the main looper) to the listener set at the time of the load; a() is false, b()
// does nothing.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener adListener;

    public void a(RewardedVideoAdListener listener) {
        this.adListener = listener;
    }

    public void a(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // 3: no fill
                listener.a(3);
            }
        });
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
