package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.Context;

/**
 * Tells whether the pro version is enabled. There is no billing in this app, so the stored flag is
 * never set and the answer is false.
 */
public class AppStateHelper extends ContextHolder {

    public AppStateHelper(Context context) {
        super(context);
    }

    /**
     * Reads "pro_enabled" from "ApplockPreferences"; a missing key gives false.
     */
    public boolean isProEnabled() {
        return context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE).getBoolean("pro_enabled", false);
    }
}
