// Stand-in for Google Mobile Ads (not served here): an ad request carries nothing, since there
// is no ad server to send it to.
package com.google.android.gms.ads;

public class AdRequest {

    // The error code every stand-in load reports: no fill.
    static final int NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
