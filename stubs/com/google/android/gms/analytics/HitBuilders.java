// Stand-in for Google Analytics (not served here): a screen view hit is an empty map, which the
// stand-in Tracker does not send anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            // Always empty here, while the real builder puts the screenview hit type in the map.
            return new HashMap<String, String>();
        }
    }
}
