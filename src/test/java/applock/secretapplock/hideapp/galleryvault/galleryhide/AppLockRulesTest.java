/*
 * Robolectric tests for the lock rules. They check which unlock screen the timer service picks for
 * each login type and when it drops the unlocked state. They check how the background monitor
 * opens the gesture screen and resets Lock only at the launcher. They also check how the install
 * receiver keeps the theme list and app table in step with installs and removals. Helpers seed a
 * locked package in the DbManager table, fake the app in front through usage stats, and read back
 * the stored state.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppInstallNotifyReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppService1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.UnlockPrefs;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.lollipopservice;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.ThemeData;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.ThemePreferences;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.GestureLockActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * login_type 3 gives the gesture screen and 2 gives no intent. With 0, a locked package in
     * front opens the PIN screen carrying its package name. The unlocked state survives while this
     * app is in front and is cleared once another app comes up, without any screen being opened
     * for that app.
     */
    @Test
    public void timerServiceChoosesScreenByLoginTypeAndDropsUnlockOnLeaving() {
        lockPackage("com.locked");
        lollipopservice service = Robolectric.buildService(lollipopservice.class).create().get();
        // Before any login_type is stored, the unlock intent carries num "4".
        assertEquals("4", service.buildUnlockIntent().getStringExtra("num"));
        PrefsUtils.setPrefInt(app, "login_type", 3);
        assertEquals(GestureLockActivity.class.getName(), service.buildUnlockIntent().getComponent().getClassName());
        PrefsUtils.setPrefInt(app, "login_type", 2);
        assertNull(service.buildUnlockIntent());
        PrefsUtils.setPrefInt(app, "login_type", 0);

        // lastPackage is static and outlives a single test, so it is reset before the first check.
        lollipopservice.lastPackage = null;
        // Each later inFront call uses a larger lastTimeUsed (10, 20, 30), so the newest record is
        // always the most recent use.
        inFront("com.locked", 10);
        service.checkForegroundApp();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewActivity1.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.locked", opened.getStringExtra("Packagename"));

        UnlockPrefs unlock = new UnlockPrefs(app);
        unlock.setUnlocked(true);
        // With this app's own package in front, the unlocked state stays set.
        inFront(app.getPackageName(), 20);
        service.checkForegroundApp();
        assertTrue(unlock.isUnlocked());
        inFront("com.other", 30);
        service.checkForegroundApp();
        assertFalse(unlock.isUnlocked());
        // com.other is not in the locked table, so leaving for it opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * With gesture login and Lock at False, the monitor started by the service must set Lock to
     * True and open the gesture screen for the locked app. resetLockIfHome then sets Lock back to
     * False only when the front package equals the launcher package.
     */
    @Test
    public void monitorOpensGestureScreenAndOnlyTheLauncherResetsLock() throws Exception {
        lockPackage("com.locked");
        PrefsUtils.setPrefInt(app, "login_type", 3);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        // Registers com.home as the home activity, so the launcher package can be told apart from
        // other apps.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        app.getSharedPreferences("pref", 0).edit().putString("Lock", "False").commit();
        inFront("com.locked", 10);
        AppService1 service = Robolectric.buildService(AppService1.class).create().get();
        // The monitor runs on its own thread, so this polls up to 100 times at 50 ms, about 5 s,
        // until Lock becomes True.
        for (int i = 0; i < 100 && !"True".equals(lock()); i++) {
            Thread.sleep(50);
        }
        // A pass that finds no package in front ends the monitor loop.
        inFront(null, 20);
        // Joins every thread with a LockMonitorTask frame on its stack, for up to 5 s each, so the
        // started activity is read only after the loop has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().endsWith("LockMonitorTask")) {
                    thread.join(5000);
                }
            }
        }
        assertEquals(GestureLockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The first argument is the launcher and the second is the front package. With the locked
        // app in front, Lock stays True and the call returns false.
        assertFalse(service.resetLockIfHome("com.home", "com.locked"));
        assertEquals("True", lock());
        assertTrue(service.resetLockIfHome("com.home", "com.home"));
        assertEquals("False", lock());
    }

    /**
     * Installing a theme package adds it to the theme list as downloaded and records it in the app
     * table. Removing it marks it not downloaded, deletes its row and, since it was selected,
     * falls back to the built-in theme. Reinstalling marks it downloaded again.
     */
    @Test
    public void installReceiverKeepsThemeListAndAppTable() {
        // Theme package name: the prefix from the theme_packagename string plus ".blue".
        String theme = app.getString(R.string.theme_packagename) + ".blue";
        PackageInfo info = new PackageInfo();
        info.packageName = theme;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = theme;
        info.applicationInfo.nonLocalizedLabel = "Blue";
        shadowOf(app.getPackageManager()).installPackage(info);
        Resources own = app.getResources();
        // The theme's resources resolve only "banner", to a real drawable; any other name returns
        // 0, which Android uses for a missing identifier.
        ShadowPackageManager.resources.put(theme, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("banner") ? R.drawable.applock_0 : 0;
            }
        });
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // AsyncTask bodies run inline on the calling thread, so work started through AsyncTask is
        // done before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        receive(Intent.ACTION_PACKAGE_ADDED, theme);
        // The built-in theme comes first with id 0, and the installed one follows with id 1,
        // downloaded true.
        assertEquals(app.getPackageName() + " 0 true, " + theme + " 1 true", themes());
        assertEquals(1, appRows(theme));

        PrefsUtils.setPrefString(app, "theme_type", theme);
        receive(Intent.ACTION_PACKAGE_REMOVED, theme);
        assertEquals(app.getPackageName() + " 0 true, " + theme + " 1 false", themes());
        assertEquals(0, appRows(theme));
        // The removed theme was in use: the built-in one takes over.
        assertEquals(app.getPackageName(), PrefsUtils.getPrefStringOrPackage(app, "theme_type"));

        receive(Intent.ACTION_PACKAGE_ADDED, theme);
        assertEquals(app.getPackageName() + " 0 true, " + theme + " 1 true", themes());
    }

    /**
     * Calls the receiver directly with a package: data URI, the form the system uses for package
     * broadcasts.
     */
    private void receive(String action, String pkg) {
        new AppInstallNotifyReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
    }

    /**
     * Renders the stored JSON theme list as "package id downloaded" entries joined by commas, for
     * example "pkg 0 true, pkg.blue 1 true".
     */
    private String themes() {
        StringBuilder out = new StringBuilder();
        for (ThemeData item : new Gson().fromJson(ThemePreferences.getThemeList(app), ThemeData[].class)) {
            out.append(out.length() > 0 ? ", " : "").append(item.packageName + " " + item.themeId + " " + item.downloaded);
        }
        return out.toString();
    }

    /**
     * Counts the AppDbHelper rows for the package; the count is 0 once the row is deleted.
     */
    private int appRows(String pkg) {
        AppDbHelper db = new AppDbHelper(app);
        db.open();
        Cursor c = db.queryPackage(pkg);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    /**
     * Inserts a row with flag "1" into DbManager's getapppackage table, which the tests use to
     * mark a package as locked.
     */
    private void lockPackage(String pkg) {
        DbManager packages = new DbManager(app).open();
        ContentValues row = new ContentValues();
        row.put("packagename", pkg);
        row.put("flag", "1");
        packages.insert("getapppackage", row);
        packages.close();
    }

    /**
     * Adds a daily usage record for pkg with the given last-used time. Its window runs from 0 to
     * Long.MAX_VALUE, so any query range includes it. A null pkg stands for no app in front.
     */
    private void inFront(String pkg, long lastUsed) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed).build());
    }

    /**
     * Reads Lock from the "pref" file; "0" means it was never written.
     */
    private String lock() {
        return app.getSharedPreferences("pref", 0).getString("Lock", "0");
    }
}
