/*
 * A service that checks the foreground app every 500 ms on a Timer thread. It starts the
 * configured lock screen when that app is in the locked set, which is loaded once from DbManager
 * in onCreate. While UnlockPrefs reports unlocked it never prompts; instead it clears the flag
 * once the top app is neither lastPackage nor this app. An "action" extra other than "START"
 * cancels the timer and stops the service.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.GestureLockActivity;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class lollipopservice extends Service {
    UnlockPrefs prefs;
    Timer timer;
    Context context;
    /**
     * The locked package most recently prompted for. Being static, it outlives a single service
     * instance within the same process.
     */
    public static String lastPackage;
    /**
     * Filled once in onCreate, so packages added to the database later are not seen until the
     * service is created again.
     */
    HashMap<String, Boolean> lockedPackages;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        prefs = new UnlockPrefs(getApplicationContext());
        lockedPackages = new HashMap<String, Boolean>();
        lockedPackages = loadLockedPackages();
    }

    /**
     * The same usage-stats lookup as AppService1, newest last-used time wins, through the
     * application context. Below Lollipop it reads the top activity of the first running task.
     */
    private String getTopPackage() {
        String currentApp = "NULL";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService("usagestats");
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);

                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                }
            }
        } else {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            currentApp = tasks.get(0).topActivity.getPackageName();
        }
        return currentApp;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "START";
        // On a sticky restart the system can pass a null intent. The exception from getStringExtra
        // is swallowed here, and action falls back to "START" below, as it does when the extra is
        // absent.
        try {
            action = intent.getStringExtra("action");
        } catch (Exception e) {
        }
        if (action == null) {
            action = "START";
        }
        if (action.equalsIgnoreCase("START")) {
            System.out.println("=======Timertask==" + timer);
            // Repeated START commands reuse the running timer instead of scheduling a second one.
            if (timer == null) {
                timer = new Timer();
                // First check after 500 ms, then every 500 ms at a fixed rate.
                timer.scheduleAtFixedRate(new ForegroundCheckTask(), 500, 500);
            }
        } else {

            stopTimer();

        }

        Log.e("==>", "START_STICKY");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop from outside ends the timer thread too; the next start schedules a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Cancels and clears the timer, then stops the service. The stop happens only when a timer
     * existed, so a stop request with no timer running leaves the service alive.
     */
    public void stopTimer() {

        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
                stopService(new Intent(getApplicationContext(), lollipopservice.class));
            }
        } catch (Exception e) {

        }
    }

    public class ForegroundCheckTask extends TimerTask {
        @Override
        public void run() {
            checkForegroundApp();
        }
    }

    @SuppressLint("WrongConstant")
    public void checkForegroundApp() {

        try {
            // Example: A is locked and was prompted, so lastPackage is "A". Once unlocked, A or
            // this app on top changes nothing. Any other app B on top clears the flag, and the
            // next tick prompts for B if B is locked, or for A when A comes back.
            if (prefs.isUnlocked()) {
                String topPackage = getTopPackage();
                System.out.println("=====Unlockk**************=========" + lastPackage + "====" + topPackage);
                // With no recorded package there is nothing to compare against, so the unlock is
                // dropped at once.
                if (lastPackage == null) {
                    prefs.setUnlocked(false);
                    return;
                }

                if (!lastPackage.equalsIgnoreCase(topPackage) && !topPackage.equalsIgnoreCase(getPackageName())) {
                    prefs.setUnlocked(false);
                    System.out.println("=====Unlockk=========");
                }
                return;

            }

            String topPackage = getTopPackage();
            System.out.println("======>>>><<<<<====" + topPackage);
            // An empty locked set skips the lookup entirely.
            if (topPackage != null && lockedPackages.size() > 0) {
                if (lockedPackages.containsKey(topPackage)) {
                    Intent i = buildUnlockIntent();
                    if (i != null) {

                        i.putExtra("Packagename", topPackage);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // This fires again on each tick while the locked app stays on top. Once
                        // the lock screen is in front, the top package is this app's own.
                        startActivity(i);
                    }
                    lastPackage = topPackage;

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * login_type 0 gives NewActivity1 with extra "num" = "4"; 1 and 3 give GestureLockActivity;
     * any other value gives null, and checkForegroundApp then skips starting an activity.
     */
    public Intent buildUnlockIntent() {
        if (PrefsUtils.getPrefInt(getApplicationContext(), "login_type") == 0) {
            Intent i = new Intent(getApplicationContext(), NewActivity1.class);
            Bundle bundle = new Bundle();
            bundle.putString("num", "4");
            i.putExtras(bundle);
            return i;
        } else if (PrefsUtils.getPrefInt(getApplicationContext(), "login_type") == 1) {
            return new Intent(getApplicationContext(), GestureLockActivity.class);
        } else if (PrefsUtils.getPrefInt(getApplicationContext(), "login_type") == 3) {
            return new Intent(getApplicationContext(), GestureLockActivity.class);
        } else {
            return null;
        }
    }

    /**
     * Each "packagename" row becomes a key mapped to true, so duplicate rows collapse. An
     * exception keeps whatever was collected so far, and the database is closed afterwards either
     * way.
     */
    public HashMap<String, Boolean> loadLockedPackages() {
        HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
        DbManager help = new DbManager(getApplicationContext());
        help.open();
        try {
            Cursor cr = help.query("getapppackage");
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    hashMap.put(cr.getString(cr.getColumnIndex("packagename")), true);

                } while (cr.moveToNext());

            }
            if (cr != null) {
                cr.close();
            }

        } catch (Exception e) {


        }
        help.close();
        return hashMap;
    }
}
