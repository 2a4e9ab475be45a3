/*
 * Ad lifecycle listener for the Google Mobile Ads SDK: the SDK calls these overrides as an ad
 * loads, fails, closes, opens or sends the user out of the app, and each override here returns
 * without doing anything.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class AdEventListener extends AdListener {

    private Context context;

    public AdEventListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }
}
