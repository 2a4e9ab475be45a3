/*
 * Holds one Context in a package-private field that other classes in this package can read.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.Context;

public class ContextHolder {


    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
