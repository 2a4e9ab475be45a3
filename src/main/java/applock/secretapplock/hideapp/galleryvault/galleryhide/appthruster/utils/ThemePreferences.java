/*
 * Stores and reads one string under "pref_theme_list" in the app's default shared preferences.
 * Reads return "" when nothing has been saved.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ThemePreferences {
 public static String getThemeList(Context context) {
  final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  return prefs.getString("pref_theme_list", "");
 }

 public static void setThemeList(Context context,String themeList) {
  // commit() writes synchronously and blocks the calling thread until the value is stored.
  PreferenceManager.getDefaultSharedPreferences(context).edit()
    .putString("pref_theme_list", themeList).commit();
 }
}
