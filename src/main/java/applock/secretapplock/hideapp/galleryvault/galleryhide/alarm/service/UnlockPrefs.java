/*
 * Stores one boolean, "setunlock", in the "AdvanceApplockPreferences" file. lollipopservice reads
 * it to skip prompting and clears it when the user leaves the unlocked app.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockPrefs {
    public Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public UnlockPrefs(Context c) {
        this.context = c;
    }

    public void setUnlocked(boolean unlocked) {
        prefs = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("setunlock", unlocked);
        editor.commit();

    }

    public boolean isUnlocked() {
        prefs = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install counts as locked.
        return prefs.getBoolean("setunlock", false);
    }
}
