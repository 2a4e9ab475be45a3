// Stand-in for Google Mobile Ads (not served here): an ad request carries nothing, since there
// is no ad server to send it to.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    // The error code every stand-in load reports: no fill.
    public static final int ERROR_CODE_NO_FILL = 3;

    // Answers a load: no fill, posted on the main looper to the listener set at that moment.
    static void reportNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
