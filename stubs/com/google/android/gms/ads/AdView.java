// Stand-in for Google Mobile Ads (not served here): a banner view that inflates from a layout.
// No ad server here: every load reports no fill (onAdFailedToLoad(3), posted on the main
// looper) to the listener set at the time of the load; nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(adListener);
    }
}
