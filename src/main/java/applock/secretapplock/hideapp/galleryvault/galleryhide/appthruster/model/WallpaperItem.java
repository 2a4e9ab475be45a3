/*
 * Pairs a loaded Drawable with the resource entry name it came from. The wallpaper screen fills
 * one per grid cell for its adapter.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model;

import android.graphics.drawable.Drawable;

public class WallpaperItem {

    private Drawable drawable;
    public String name;



    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

}
