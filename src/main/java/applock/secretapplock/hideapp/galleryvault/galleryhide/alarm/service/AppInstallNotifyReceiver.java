/*
 * Reacts to package-removed, package-added and boot broadcasts. Removal deletes the app's lock
 * rows and its AppDbHelper record; for a theme package it also marks the theme's entry in the JSON
 * list kept by ThemePreferences as not downloaded, and resets to the built-in theme if that theme
 * was active. Installation records the app, adds or refreshes a theme entry, and may show an
 * overlay dialog that offers to lock the app. Boot starts AppService1 and schedules its repeated
 * restart. onReceive stores the context field first, because the background task and dialog
 * listeners read it afterwards.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.ThemeData;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.ThemePreferences;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppInstallNotifyReceiver extends BroadcastReceiver {
    /**
     * Replaced on every onReceive. ThemeSetupTask and the dialog's click listeners read it later,
     * after onReceive has returned.
     */
    Context context;
    Gson gson = new Gson();
    /**
     * Deserialized from ThemePreferences, changed, and serialized back within one broadcast. It
     * carries nothing meaningful between broadcasts.
     */
    ArrayList<ThemeData> themeList;

    /**
     * Gson needs a TypeToken subclass to keep the generic List<ThemeData> type at runtime. The
     * removal branch uses this one and the install branch uses AppListTypeToken.
     */
    class RemovedAppListTypeToken extends TypeToken<List<ThemeData>> {
    }

    /**
     * Decodes and stores the default theme bitmaps on a worker thread rather than on the
     * receiver's main thread. The packageName it is given is not read by the work done.
     */
    public class ThemeSetupTask extends AsyncTask<Void, String, Void> {
        String packageName;

        public ThemeSetupTask(String packageName) {
            this.packageName = packageName;
        }

        // Restores the built-in theme and default lock backgrounds
        protected Void applyThemeDefaults(Void... params) {
            PrefsUtils.setPrefString(AppInstallNotifyReceiver.this.context, "theme_type", AppInstallNotifyReceiver.this.context.getPackageName());
            PrefsUtils.setPrefString(AppInstallNotifyReceiver.this.context, "wallpapaer_name", AppInstallNotifyReceiver.this.context.getResources().getResourceEntryName(R.drawable.applock_0));
            // The same applock_0 drawable serves as both the digit and pattern backgrounds, and
            // each is decoded separately before PrefsUtils stores it.
            PrefsUtils.setPrefBitmap(AppInstallNotifyReceiver.this.context, "digit_bg", BitmapFactory.decodeResource(AppInstallNotifyReceiver.this.context.getResources(), R.drawable.applock_0));
            PrefsUtils.setPrefBitmap(AppInstallNotifyReceiver.this.context, "pattern_bg", BitmapFactory.decodeResource(AppInstallNotifyReceiver.this.context.getResources(), R.drawable.applock_0));
            return null;
        }

        protected void handleResult(Void result) {
            super.onPostExecute(result);
        }

        protected void handleProgress(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return applyThemeDefaults(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            handleProgress(values);
        }
    }

    class AppListTypeToken extends TypeToken<List<ThemeData>> {
        AppListTypeToken() {
        }
    }

    /**
     * Starts AppService1 through a repeating RTC_WAKEUP alarm, first fired now. Any
     * exception is swallowed, so a failure to schedule stays silent. Nothing is scheduled below
     * API 19.
     */
    public static void scheduleAppService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Request code 0 and no flags give a matching PendingIntent on every call. Because
                // of that, AlarmManager replaces an earlier alarm for it instead of stacking
                // another.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, AppService1.class), 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The first trigger time is now, so the service is started at once and then
                // repeatedly.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Restarts the service every 500 ms
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 500, pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * "Later" only dismisses the dialog. "Lock" records the package in two stores: a getapppackage
     * row with flag "1" through DbManager, and flag "1" in AppDbHelper. The removal branch of
     * onReceive clears both.
     */
    private void showLockDialog(final String packageName, String appName, Drawable drawable) {
        final Dialog dialog = new Dialog(this.context);
        // TYPE_SYSTEM_ALERT needs overlay permission. The caller checks
        // Settings.canDrawOverlays before showing this dialog.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailogue_addmessage);
        TextView titleView = (TextView) dialog.findViewById(R.id.tvAppNmae);
        TextView laterView = (TextView) dialog.findViewById(R.id.tvlater);
        TextView lockView = (TextView) dialog.findViewById(R.id.tvlovck);
        ((ImageView) dialog.findViewById(R.id.ivappicon)).setImageDrawable(drawable);
        titleView.setText("Lock " + appName + "?");
        laterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        lockView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each store is opened, written and closed inside the click, so no database handle
                // stays open after the dialog goes away.
                ContentValues contentValues = new ContentValues();
                contentValues.put("packagename", packageName);
                contentValues.put("flag", "1");
                DbManager dbManager = new DbManager(AppInstallNotifyReceiver.this.context);
                dbManager.open();
                dbManager.insert("getapppackage", contentValues);
                dbManager.close();
                AppDbHelper appDbHelper = new AppDbHelper(AppInstallNotifyReceiver.this.context);
                appDbHelper.open();
                appDbHelper.updateAppFlag(packageName, "1");
                appDbHelper.close();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Looks up a drawable by name inside another installed package's resources. It returns null
     * when getIdentifier gives 0 (no such drawable) or when the package is not found. The install
     * branch uses it only to check that a theme ships a drawable named "banner".
     */
    public Bitmap loadResourceBitmap(String packageName, String resourceName) {
        Bitmap bitmap = null;
        try {
            Resources resourcesForApplication = this.context.getPackageManager().getResourcesForApplication(packageName);
            int identifier = resourcesForApplication.getIdentifier(resourceName, "drawable", packageName);
            Log.d("tag", "resID = " + identifier);
            if (identifier != 0) {
                bitmap = ((BitmapDrawable) resourcesForApplication.getDrawable(identifier)).getBitmap();
            }
            Log.d("tag", "resID = " + identifier);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // An update sends removed, then added, both replacing: the app stays, and so do its lock
        // and its theme entry.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            // For a data URI such as package:com.example.app, the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            DbManager dbManager = new DbManager(context);
            dbManager.open();
            // sqlEscapeString quotes the name and doubles any quote inside it, so a'b becomes
            // 'a''b'. Only lock rows with flag=1 are deleted.
            dbManager.delete("getapppackage", "packagename=" + DatabaseUtils.sqlEscapeString(packageName) + " and flag=1");
            dbManager.close();
            AppDbHelper appDbHelper = new AppDbHelper(context);
            appDbHelper.open();
            appDbHelper.deleteApp(packageName);
            appDbHelper.close();
            // A package counts as a theme when its name contains the theme_packagename string
            // resource.
            if (packageName.contains(context.getResources().getString(R.string.theme_packagename))) {
                ThemeData searchItem = new ThemeData();
                Type type = new RemovedAppListTypeToken().getType();
                if (!ThemePreferences.getThemeList(context).equals("")) {
                    // Matching with indexOf depends on ThemeData.equals recognising an item that
                    // has only the package name set.
                    this.themeList = this.gson.fromJson(ThemePreferences.getThemeList(context), type);
                    searchItem.setPackageName(packageName);
                    // Mark the removed theme as no longer installed
                    if (this.themeList.indexOf(searchItem) != -1) {
                        int index = this.themeList.indexOf(searchItem);
                        // A fresh copy with downloaded=false goes back at the same index, so list
                        // order is kept. For example, removing theme T from [default, T] rewrites
                        // index 1.
                        ThemeData updatedItem = new ThemeData();
                        updatedItem.setDownloaded(false);
                        updatedItem.setBannerImg(this.themeList.get(index).getBannerImg());
                        updatedItem.setBannerName(this.themeList.get(index).getBannerName());
                        updatedItem.setPackageName(this.themeList.get(index).getPackageName());
                        updatedItem.setThemeId(this.themeList.get(index).getThemeId());
                        this.themeList.remove(index);
                        this.themeList.add(index, updatedItem);
                    }
                    // Written back whenever a stored list existed, even if the removed package had
                    // no entry in it.
                    ThemePreferences.setThemeList(context, this.gson.toJson(this.themeList));
                }
                // The active theme was removed: fall back to the built-in one
                if (PrefsUtils.getPrefStringOrPackage(context, "theme_type").equals(packageName)) {
                    // Returning here skips nothing else, because this is the end of the removal
                    // branch.
                    new ThemeSetupTask(packageName).execute();
                    return;
                }
            }
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // A failed lookup means the package is gone again, so nothing is recorded for it.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            String appLabel = null;
            Drawable drawable = null;
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                drawable = context.getPackageManager().getApplicationIcon(applicationInfo);
                appLabel = (String) context.getPackageManager().getApplicationLabel(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            // The current home launcher is not added to the app list
            if (!packageName.equals(context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName)) {
                AppDbHelper appDbHelper = new AppDbHelper(context);
                appDbHelper.open();
                // Apostrophes in the label become ^, so "Kid's Game" is stored as "Kid^s Game".
                appDbHelper.insertApp(packageName, "0", appLabel.replaceAll("'", "^"), "1");
                appDbHelper.close();
            }
            if (packageName.contains(context.getResources().getString(R.string.theme_packagename))) {
                Log.e("packagename", "true" + packageName);
                ThemeData searchItem = new ThemeData();
                Type type = new AppListTypeToken().getType();
                ThemeData newItem;
                // No stored list yet: it is seeded with this app's built-in theme as id "0" and
                // marked downloaded, then the new theme is added as id "1".
                if (ThemePreferences.getThemeList(context).equals("")) {
                    this.themeList = new ArrayList<>();
                    ThemeData defaultItem = new ThemeData();
                    defaultItem.setPackageName(context.getPackageName());
                    defaultItem.setThemeId("0");
                    defaultItem.setBannerName("default");
                    defaultItem.setBannerImg(context.getString(android.R.string.cancel));
                    defaultItem.setDownloaded(true);
                    this.themeList.add(defaultItem);
                    newItem = new ThemeData();
                    newItem.setDownloaded(true);
                    newItem.setBannerImg("banner");
                    newItem.setBannerName(appLabel);
                    newItem.setThemeId("1");
                    newItem.setPackageName(packageName);
                    Log.e("data added", "true");
                    // A theme entry is added only when the package has a drawable named "banner".
                    // Otherwise the list is saved with just the default entry.
                    if (loadResourceBitmap(packageName, "banner") != null) {
                        this.themeList.add(newItem);
                    }
                } else {
                    this.themeList = this.gson.fromJson(ThemePreferences.getThemeList(context), type);
                    searchItem.setPackageName(packageName);
                    // A reinstalled theme keeps its existing id, banner and position, and only
                    // downloaded changes to true.
                    if (this.themeList.indexOf(searchItem) != -1) {
                        int index = this.themeList.indexOf(searchItem);
                        ThemeData updatedItem = new ThemeData();
                        updatedItem.setDownloaded(true);
                        updatedItem.setBannerImg(this.themeList.get(index).getBannerImg());
                        updatedItem.setBannerName(this.themeList.get(index).getBannerName());
                        updatedItem.setPackageName(this.themeList.get(index).getPackageName());
                        updatedItem.setThemeId(this.themeList.get(index).getThemeId());
                        this.themeList.remove(index);
                        this.themeList.add(index, updatedItem);
                    } else {
                        // A theme not yet in the list is appended with id "1", whatever ids the
                        // list already holds.
                        newItem = new ThemeData();
                        newItem.setDownloaded(true);
                        newItem.setBannerImg("banner");
                        newItem.setBannerName(appLabel);
                        newItem.setThemeId("1");
                        newItem.setPackageName(packageName);
                        Log.e("data added", "true");
                        if (loadResourceBitmap(packageName, "banner") != null) {
                            this.themeList.add(newItem);
                        }
                    }
                }
                ThemePreferences.setThemeList(context, this.gson.toJson(this.themeList));
            }
            // Offer to lock the newly installed app when a PIN is set and overlays are allowed
            if (!packageName.equalsIgnoreCase(context.getPackageName()) && !PrefsUtils.getPrefString(context, "pin").equals("")
                    && PrefsUtils.getPrefInt(context, "new_app_reminder") == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)
                    && !packageName.contains(context.getResources().getString(R.string.theme_packagename))) {
                // Reached only when new_app_reminder is 0, which SettingActivity shows as
                // sound_on. The package must also be neither this app nor a theme, and its label
                // and icon were already read above.
                showLockDialog(packageName, appLabel, drawable);
                return;
            }
        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // After boot the service is started directly, and the alarm from scheduleAppService
            // then keeps restarting it.
            context.startService(new Intent(context, AppService1.class));
            scheduleAppService(context);
        }
    }
}
