/*
 * A background service that polls the foreground app once per second on its own thread and starts
 * the chosen lock screen when that app is one of the packages listed by the DbManager
 * "getapppackage" query. The "Lock" string in the "pref" file acts as a latch. It becomes "True"
 * when a locked app is detected, which blocks further prompts. resetLockIfHome puts it back to
 * "False" when the default home launcher is on top, which arms the next prompt. onDestroy ends the
 * loop and starts the service again, and START_STICKY asks the system to recreate it after the
 * process is killed.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppConstants;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.GestureLockActivity;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppService1 extends Service {
    ActivityManager activityManager;
    Context context;
    Context appContext;
    Handler handler = new Handler();
    /**
     * Written by onDestroy on the main thread and read by the monitor thread on every pass;
     * volatile makes that write visible to the loop without locking.
     */
    volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        context = this;
        appContext = context;
        // The loop sleeps a second per pass and reads the database, so it runs on a plain thread
        // rather than the main thread.
        Thread thread = new Thread(new LockMonitorTask());
        thread.start();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Ends this instance's monitor loop; the restarted service runs its own.
        destroyed = true;
        Intent restartIntent = new Intent(this, AppService1.class);
        startService(restartIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is ignored; every start command just keeps the service running, and the
        // monitor thread is only created in onCreate.
        return START_STICKY;
    }

    /**
     * One pass does four things in order: pick the lock screen, find the foreground package,
     * release the latch if the launcher is on top, then compare against the locked list and sleep.
     */
    class LockMonitorTask implements Runnable {

        @SuppressLint("WrongConstant")
        @Override
        public void run() {

            while (!destroyed) {
                Intent intent = null;
                // login_type 0 maps to the PIN screen, 1 and 3 to the gesture screen; any other
                // value leaves intent null.
                if (PrefsUtils.getPrefInt(appContext, "login_type") == 0) {
                    intent = new Intent(AppService1.this, NewActivity1.class);
                } else if (PrefsUtils.getPrefInt(appContext, "login_type") == 1) {
                    intent = new Intent(appContext, GestureLockActivity.class);
                } else if (PrefsUtils.getPrefInt(appContext, "login_type") == 3) {
                    intent = new Intent(appContext, GestureLockActivity.class);
                }
                // The lock screen is started from a service context, which has no task of its own,
                // so it needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String packageName = "NULL";
                activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager am = (ActivityManager) appContext
                        .getSystemService(Context.ACTIVITY_SERVICE);

                // From Lollipop on the foreground package comes from usage stats; on older
                // releases it is the package of the top activity in the first running task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    packageName = getForegroundApp();
                } else {
                    List<ActivityManager.RunningTaskInfo> task = am
                            .getRunningTasks(1);
                    ComponentName componentInfo = task.get(0).topActivity;
                    packageName = componentInfo.getPackageName();
                }

                // A package name in hand sets the shared AppConstants.tabIndex to 0. Otherwise
                // tabIndex becomes 1 and the return ends run() itself, which stops the whole
                // monitor thread, not just this pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isNotNull(packageName)) {
                        AppConstants.tabIndex = 0;
                    } else {
                        AppConstants.tabIndex = 1;
                        return;
                    }
                }

                // This resolves the package of the default home launcher. When that package is in
                // the foreground, resetLockIfHome releases the latch.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo defaultLauncher = appContext.getPackageManager()
                        .resolveActivity(homeIntent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                resetLockIfHome(
                        defaultLauncher.activityInfo.packageName, packageName);

                DbManager help;
                if (getPref("Lock").equalsIgnoreCase("True")) {
                    help = new DbManager(context);
                } else {
                    help = new DbManager(context);
                }
                help.open();
                Cursor cr = help.query("getapppackage");
                cr.moveToFirst();

                // Each row's "packagename" is compared case-insensitively with the foreground
                // package. The do/while starts on the first row because moveToFirst has already
                // succeeded in the condition.
                if (cr != null && cr.getCount() > 0 && cr.moveToFirst()) {
                    do {
                        if (packageName.equalsIgnoreCase(cr.getString(cr
                                .getColumnIndex("packagename")))) {
                            // Example: locked app A comes to the front while Lock is "False". Lock
                            // becomes "True" and the lock screen starts. On later passes A is
                            // still matched, but Lock is "True", so there is no new prompt.
                            // Pressing home puts the launcher on top, Lock returns to "False", and
                            // opening A again prompts again.
                            if (getPref("Lock").equalsIgnoreCase("False")) {
                                setPref("Lock", "True");
                                // Only a valid_edapplock of 0 starts the lock screen. The latch is
                                // still set to "True" above either way.
                                int valid_edapplock = PrefsUtils.getPrefInt(AppService1.this,"valid_edapplock");
                                if (valid_edapplock == 0) {
                                    intent.putExtra("Packagename", packageName);
                                    appContext.startActivity(intent);
                                }
                            }
                        }
                    } while (cr.moveToNext());
                    cr.close();
                    help.close();

                    try {
                        // Sleeping one second sets the polling rate. An interrupt is only logged,
                        // and the loop goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    cr.close();
                    help.close();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Returns the package with the latest last-used time among daily usage stats from the past
     * 1,000,000 ms (16 min 40 s). Stats are keyed by that time in a TreeMap, so lastKey is the
     * newest; on an equal timestamp the later list entry wins. Returns "NULL" when no stats come
     * back. Below Lollipop it returns the name of the first running process instead.
     */
    @SuppressWarnings("ResourceType")

    private String getForegroundApp() {

        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) this
                    .getSystemService("usagestats");
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey())
                            .getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);
            ActivityManager.RunningAppProcessInfo foregroundTaskInfo = am
                    .getRunningAppProcesses().get(0);
            currentApp = foregroundTaskInfo.processName;
        }

        Log.e("adapter", "Current App in foreground is: " + currentApp);
        return currentApp;
    }

    /**
     * Missing keys read as "0". So before any write, "Lock" is neither "True" nor "False", and no
     * prompt fires until the launcher has been seen once and resetLockIfHome has written "False".
     */
    private String getPref(String key) {
        // Both the reader and the writer use the "pref" file.
        SharedPreferences settings = appContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return settings.getString(key, "0");
    }

    private void setPref(String key, String val) {
        SharedPreferences settings = appContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        // commit writes synchronously, so the next getPref in the same pass already sees the new
        // value.
        editor.commit();
    }

    public boolean isNotNull(Object aObject) {

        return aObject != null;
    }

    /**
     * Returns true only when the launcher package equals the foreground package, then makes sure
     * "Lock" is "False". It writes only when the stored value differs, so there is no disk write
     * every second while home stays on top. Example: a stored "0" is not "False", so it is
     * rewritten as "False".
     */
    public boolean resetLockIfHome(String launcherApp, String packageName) {

        boolean isHome = launcherApp.equals(packageName);
        if (!isHome) {
            return false;
        }

        if (!getPref("Lock").equalsIgnoreCase("False")) {
            setPref("Lock", "False");
        }
        Log.e("current home page set", isHome + "");
        return isHome;
    }
}
