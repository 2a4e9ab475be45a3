/*
 * Robolectric tests for the background parts: the AppService1 monitor thread, the install
 * receiver's app table and lock offer, the boot and screen receivers, reminder notifications and
 * push messages. The monitor loop runs on its own thread, found by a LockMonitorTask frame on its
 * stack. Tests therefore poll with waitFor and end the loop in a finally block through endMonitor.
 * Shared preferences, the two databases and the faked package manager, usage stats and task list
 * carry state between the code under test and the assertions.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppInstallNotifyReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppService1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.CleanNotificationREceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.ScreenOnOffService;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.onNotificationReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fcm.MyFirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts with com.home installed and resolved as the home activity, so a launcher
     * exists to compare the front package against.
     */
    @Before
    public void setUp() {
        install("com.home", "Home");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        home.activityInfo.name = "com.home.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /**
     * The monitor first sees the launcher and resets Lock to False. With the locked app in front,
     * it sets True and opens the lock screen. After valid_edapplock is set to 1, a second
     * launcher-then-app round only toggles the flag, so exactly one lock screen is started.
     */
    @Test
    public void monitorOpensLockScreenForLockedAppAfterLauncherResetsLock() throws Exception {
        DbManager packages = new DbManager(app).open();
        ContentValues row = new ContentValues();
        row.put("packagename", "com.locked");
        row.put("flag", "1");
        packages.insert("getapppackage", row);
        packages.close();
        inFront("com.home", 10);
        Robolectric.buildService(AppService1.class).create();
        try {
            // Each waitFor gives the monitor thread up to about 5 s to reach the state.
            waitFor(() -> "False".equals(lock()));
            inFront("com.locked", 20);
            waitFor(() -> "True".equals(lock()));
            // peek leaves the intent queued, so the assertions after the finally block can still
            // take it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            // Lock screen off: the next visit only sets the flag.
            PrefsUtils.setPrefInt(app, "valid_edapplock", 1);
            inFront("com.home", 30);
            waitFor(() -> "False".equals(lock()));
            inFront("com.locked", 40);
            waitFor(() -> "True".equals(lock()));
        } finally {
            // Runs even when a wait fails, so no monitor thread outlives the test and disturbs the
            // next one.
            endMonitor();
        }

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewActivity1.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.locked", opened.getStringExtra("Packagename"));
        // Only one activity was started; the second visit, with valid_edapplock at 1, opened none.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Destroying the service must end its monitor: one monitor thread is seen running, then none.
     */
    @Test
    public void destroyedMonitorEndsItsLoop() throws Exception {
        inFront("com.home", 10);
        ServiceController<AppService1> service = Robolectric.buildService(AppService1.class).create();
        try {
            // Waits for both the launcher reset and a live monitor thread before destroying, so
            // the drop to zero can only come from destroy.
            waitFor(() -> "False".equals(lock()) && monitors() > 0);
            service.destroy();
            waitFor(() -> monitors() == 0);
        } finally {
            endMonitor();
        }
    }

    /**
     * An added app is recorded with flag "0". With a PIN set and overlay permission granted, a
     * dialog titled "Lock <label>?" is shown, and its lock button flips the flag to "1" and adds a
     * locked row. Removal deletes both rows, and a boot broadcast starts AppService1.
     */
    @Test
    public void installReceiverRecordsAppsOffersLockAndStartsServiceOnBoot() {
        install("com.chat", "Chat");
        PrefsUtils.setPrefString(app, "pin", "1234");
        ShadowSettings.setCanDrawOverlays(true);
        new AppInstallNotifyReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.chat"));
        assertEquals("0", flagOf("com.chat"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Lock Chat?", ((TextView) dialog.findViewById(R.id.tvAppNmae)).getText().toString());
        dialog.findViewById(R.id.tvlovck).performClick();
        assertEquals("1", flagOf("com.chat"));
        assertEquals(1, lockedRows());

        new AppInstallNotifyReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.chat"));
        assertNull(flagOf("com.chat"));
        assertEquals(0, lockedRows());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the boot broadcast is delivered before the started services are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * com.gone was never installed, so the package manager has no entry for it and no row is
     * written.
     */
    @Test
    public void installReceiverIgnoresAPackageGoneAgain() {
        new AppInstallNotifyReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.gone"));
        assertNull(flagOf("com.gone"));
    }

    /**
     * An update arrives as a removal and an add, both with EXTRA_REPLACING true. The flag and the
     * locked row must survive, and no second dialog may appear.
     */
    @Test
    public void updatedAppKeepsItsLock() {
        install("com.chat", "Chat");
        PrefsUtils.setPrefString(app, "pin", "1234");
        ShadowSettings.setCanDrawOverlays(true);
        new AppInstallNotifyReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.chat"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvlovck).performClick();
        new AppInstallNotifyReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.chat")
                .putExtra(Intent.EXTRA_REPLACING, true));
        new AppInstallNotifyReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.chat")
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals("1", flagOf("com.chat"));
        assertEquals(1, lockedRows());
        // Only the dialog from the first install was shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The screen service's receiver stops AppService1 on screen off and starts it on screen on.
     * Once valid_edapplock is 1, screen on starts nothing.
     */
    @Test
    public void screenOffStopsMonitorAndScreenOnStartsIt() {
        Robolectric.buildService(ScreenOnOffService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PrefsUtils.setPrefInt(app, "valid_edapplock", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Neither reminder is posted while this app is in front. With this app's task listed and
     * com.other in front, two are posted: the cleanup reminder, id 569 with a custom layout and
     * m_type "569", and the theme reminder, id 88, which opens FirstActivity.
     */
    @Test
    public void remindersArePostedOnlyWhileAnotherAppIsInFront() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The task list holds only this app's own tasks, or none; the app in front comes from usage stats.
        inFront(app.getPackageName(), 10);
        new CleanNotificationREceiver().onReceive(app, new Intent());
        new onNotificationReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(manager).size());

        topTask(app.getPackageName());
        inFront("com.other", 20);
        new CleanNotificationREceiver().onReceive(app, new Intent());
        // 569 is both the notification id and the m_type extra of its content intent.
        Notification cleanup = shadowOf(manager).getNotification(569);
        assertEquals("569", shadowOf(cleanup.contentIntent).getSavedIntent().getStringExtra("m_type"));
        assertEquals(R.layout.custom_notification, cleanup.contentView.getLayoutId());
        new onNotificationReceiver().onReceive(app, new Intent());
        Notification theme = shadowOf(manager).getNotification(88);
        assertEquals("Try With New Theme", theme.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FirstActivity.class.getName(),
                shadowOf(theme.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Each message posts notification id 0, titled with the app name. A url in the data travels in
     * the content intent. A message without data still posts its body, and a data-only message
     * replaces the earlier notification with its own url.
     */
    @Test
    public void pushMessageBecomesNotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("url", "u"), "T", "Hello"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("u", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("url"));

        // Posting again with id 0 replaces the earlier notification rather than adding another.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "T", "Plain"));
        posted = shadowOf(manager).getNotification(0);
        assertEquals("Plain", posted.extras.getString(Notification.EXTRA_TEXT));

        // A data-only message, with a newer url than the one the first notification held.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("url", "v")));
        posted = shadowOf(manager).getNotification(0);
        assertEquals("v", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    /** Installs the package pkg with the label; the other tests install theirs through it. */
    static PackageInfo install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Builds a package: URI like the one the system sends with package broadcasts.
     */
    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    /**
     * Adds a usage record for pkg at lastUsed, inside any query window; a null pkg means no app in
     * front.
     */
    private void inFront(String pkg, long lastUsed) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed).build());
    }

    /**
     * Makes the running task list hold one task whose top activity is pkg plus ".Main".
     */
    private void topTask(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Counts LockMonitorTask frames across all live threads; 0 means no monitor loop is running.
     */
    private static int monitors() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                count += frame.getClassName().endsWith("LockMonitorTask") ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * "0" means Lock was never written.
     */
    private String lock() {
        return app.getSharedPreferences("pref", 0).getString("Lock", "0");
    }

    // A pass that finds no package in front ends the monitor loop.
    private void endMonitor() throws InterruptedException {
        // Long.MAX_VALUE makes this the newest usage record, so the next pass sees no app in front
        // whatever times the test used.
        inFront(null, Long.MAX_VALUE);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().endsWith("LockMonitorTask")) {
                    // Waits up to 5 s per monitor thread for its loop to end.
                    thread.join(5000);
                }
            }
        }
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s in all, then asserts once more, so a
     * timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads column 2, the flag, from the first row for pkg, or returns null when no row exists.
     */
    private String flagOf(String pkg) {
        AppDbHelper db = new AppDbHelper(app);
        db.open();
        Cursor c = db.queryPackage(pkg);
        String flag = c.moveToFirst() ? c.getString(2) : null;
        c.close();
        db.close();
        return flag;
    }

    /**
     * Counts all rows in DbManager's getapppackage table, the locked packages.
     */
    private int lockedRows() {
        DbManager packages = new DbManager(app).open();
        Cursor c = packages.query("getapppackage");
        int count = c.getCount();
        c.close();
        packages.close();
        return count;
    }
}
