/*
 * The Gson target for a JSON object whose "data" array holds wallpaper entries. Each entry carries
 * icon, id and title strings. items stays null when "data" is absent.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model;

import java.util.List;

public class WallpaperResponse {
    @com.google.gson.annotations.SerializedName(value = "data")
    public List<WallpaperEntry> items;

    /**
     * One element of the "data" array. Each field is bound by its SerializedName key, not by the
     * Java field name.
     */
    public class WallpaperEntry {
        @com.google.gson.annotations.SerializedName(value = "icon")
        public String icon;
        @com.google.gson.annotations.SerializedName(value = "id")
        public String id;
        @com.google.gson.annotations.SerializedName(value = "title")
        public String title;
    }
}
