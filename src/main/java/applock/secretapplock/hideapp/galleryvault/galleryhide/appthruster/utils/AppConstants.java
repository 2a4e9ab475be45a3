/*
 * Process-wide mutable statics that screens use to hand values to one another. Everything returns
 * to these defaults whenever the process restarts.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

public class AppConstants {

    public static String selectedTheme = "";
    public static int tabIndex = 1;
    public static String packageName = "";
    public static String themeId = "";
    public static String bannerName = "";
    public static String bannerImg = "";
    /**
     * Menu labels in display order.
     */
    public static String[] menuItems = {"Download List", "About us"};
}
