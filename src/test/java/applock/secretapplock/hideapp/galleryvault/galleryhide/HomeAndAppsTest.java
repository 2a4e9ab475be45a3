/*
 * Robolectric tests that drive HomeMainActivity and its app list through real clicks, then check
 * what it leaves behind: started services, registered receivers, daily alarms, shared preferences
 * and the rows in two SQLite helpers. setUp gives every test a home launcher entry and makes
 * AsyncTask bodies run inline, so a scan started by a tap has finished before the next assertion;
 * one test swaps that executor to hold scans back. The helpers add fake launcher apps to the
 * shadow package manager and force a layout so RecyclerView rows exist before they are read. Tests
 * that idle the looper by two seconds let the activity's delayed posts run.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppInstallNotifyReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppService1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.CleanNotificationREceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.ScreenOnOffService;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.onNotificationReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters.AppSectionAdapter;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test gets an ACTION_MAIN plus CATEGORY_HOME match, so a home lookup made while the
        // activity starts has a result.
        installApp("com.home", "Home", Intent.CATEGORY_HOME);
        // With AsyncTask bodies run on the calling thread, a scan started inside a click is
        // complete when the click returns; firstScanFinishesAfterHomeCloses overrides this again
        // to queue the scans instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void homeShowsFiveTabsStartsServicesAndExitsOnSecondBack() {
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        ViewGroup tabs = home.findViewById(R.id.spaceTabLayout);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Five tab views and five pager pages; clicking tab 4 and then tab 1 checks that a tab
        // index selects the same page index in both directions.
        assertEquals(5, tabs.getChildCount());
        assertEquals(5, pager.getAdapter().getCount());
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // getNextStartedService pops the queue in order, so these two lines also require
        // AppService1 to be started before ScreenOnOffService on a first start.
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The first start leaves 1 under "is_service_firsttime"; the second start at the end of
        // this test and laterStartRegistersTheInstallReceiver depend on that value.
        assertEquals(1, PrefsUtils.getPrefInt(app, "is_service_firsttime"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"));
        assertTrue(shadowOf(app).getReceiversForIntent(added).get(0) instanceof AppInstallNotifyReceiver);
        List<String> reminders = new ArrayList<>();
        // Every scheduled alarm must repeat once a day, and the sorted list of their target
        // receivers must equal exactly these two names, so an extra or a missing alarm fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            reminders.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // Sorting removes any dependence on the order in which the alarms were scheduled.
        Collections.sort(reminders);
        assertEquals(Arrays.asList(CleanNotificationREceiver.class.getName(), onNotificationReceiver.class.getName()), reminders);

        // Double-back exit: the first back press must leave the activity running and the second
        // must finish it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A later start only starts AppService1.
        Robolectric.buildActivity(HomeMainActivity.class).setup();
        // The first start's queue was drained above, so this pops only what the new start began:
        // one AppService1 and, because the flag is now 1, no ScreenOnOffService.
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void laterStartRegistersTheInstallReceiver() {
        // Setting the flag beforehand puts the activity on the later-start path without an earlier
        // start in the same test.
        PrefsUtils.setPrefInt(app, "is_service_firsttime", 1);
        Robolectric.buildActivity(HomeMainActivity.class).setup();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"));
        // Exactly one match, so the later start registers the install receiver once, neither
        // skipping it nor adding it twice.
        assertEquals(1, shadowOf(app).getReceiversForIntent(added).size());
    }

    @Test
    public void sonyWithoutUsageAccessOpensItsSettings() {
        ShadowBuild.setManufacturer("Sony");
        // usage access as a new install has it: not granted
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        // Advancing the main looper clock two seconds runs whatever the activity posted with a
        // delay, which is where the settings screen may be opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> started = new ArrayList<>();
        // All started activities are drained, because others may be queued ahead of the settings
        // one; the assertion message lists them all if it is missing.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            started.add(next.getAction());
        }
        assertTrue(started.toString(), started.contains("android.settings.USAGE_ACCESS_SETTINGS"));
    }

    @Test
    public void homeStartedWithExtrasOpensNotificationScreen() {
        // With "m_type" set to "88", home must launch NotificationDisplayClass at some point
        // during setup, among whatever else it starts.
        Intent intent = new Intent(app, HomeMainActivity.class).putExtra("m_type", "88");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, intent).setup().get();
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent()));
        }
        assertTrue(started.toString(), started.contains(new ComponentName(app, NotificationDisplayClass.class).toString()));
    }

    @Test
    public void appListScansLauncherAppsThenLocksAndUnlocks() {
        installApp("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        installApp("com.beta", "Beta", Intent.CATEGORY_LAUNCHER);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        // After 2 s home stores this app's package as "app_name", which the list leaves out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = home.findViewById(R.id.list_apps);

        // Only the two launcher apps show, alphabetically, under a single header that counts them:
        // 2 unlocked, 0 locked, so no locked header appears.
        assertEquals("[Alpha, Beta]", texts(list, R.id.txtappname).toString());
        assertEquals("[2 Unlock Application]", texts(list, R.id.tvHeader).toString());
        // The scan stored both packages with visibility flag "0" in AppDbHelper.
        assertEquals("[com.alpha, com.beta]", flagged("0"));

        // Tapping Beta locks it: a locked section appears first, so Beta now comes before Alpha;
        // getapppackage gains one flag '1' row and AppDbHelper flips com.beta to "1".
        row(list, "Beta").performClick();
        assertEquals("[1 Locked Application, 1 Unlock Application]", texts(list, R.id.tvHeader).toString());
        assertEquals("[Beta, Alpha]", texts(list, R.id.txtappname).toString());
        assertEquals(1, lockedRows("com.beta"));
        assertEquals("[com.beta]", flagged("1"));

        // A second tap undoes each effect: a single header again, no flag '1' row in
        // getapppackage, and no package stored with flag "1".
        row(list, "Beta").performClick();
        assertEquals("[2 Unlock Application]", texts(list, R.id.tvHeader).toString());
        assertEquals(0, lockedRows("com.beta"));
        assertEquals("[]", flagged("1"));
    }

    @Test
    public void firstScanFinishesAfterHomeCloses() {
        installApp("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        List<Runnable> scans = new ArrayList<>();
        // Scans are collected instead of run, so the activity can be destroyed while its scan is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ViewGroup) home.get().findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the user leaves home while the scan still runs
        home.pause().stop().destroy();
        // Running the queued scans after destroy must still store com.alpha with flag "0", so the
        // scan's write does not depend on the activity still being alive.
        for (Runnable scan : scans) scan.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.alpha]", flagged("0"));
    }

    @Test
    public void storedAppTableGivesTwoSectionsWithCounts() {
        AppDbHelper db = new AppDbHelper(app);
        db.open();
        // Rows are written straight to the table, so the list comes from stored data and not from
        // a scan: com.a has flag "1" and the others "0".
        db.insertApp("com.c", "0", "C", "1");
        db.insertApp("com.a", "1", "A^s", "1");
        db.insertApp("com.b", "0", "B", "1");
        db.insertApp(app.getPackageName(), "0", "App Lock", "1");
        db.close();
        // With "app_name" set to this app's package, its own stored row is left out, which leaves
        // 1 locked (A) and 2 unlocked (B, C).
        PrefsUtils.setPrefString(app, "app_name", app.getPackageName());
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        ViewGroup list = home.findViewById(R.id.list_apps);
        assertEquals("[1 Locked Application, 2 Unlock Application]", texts(list, R.id.tvHeader).toString());
        // The stored label "A^s" is shown as "A's", and the locked section comes before the
        // unlocked one.
        assertEquals("[A's, B, C]", texts(list, R.id.txtappname).toString());
        // A reload before any tap gives the same list.
        ((AppSectionAdapter) ((RecyclerView) list).getAdapter()).loadApps(home);
        assertEquals("[1 Locked Application, 2 Unlock Application]", texts(list, R.id.tvHeader).toString());
    }

    /**
     * Registers a ResolveInfo for ACTION_MAIN with the given category, carrying the
     * ApplicationInfo of the package installed by BackgroundTest, so a query for that intent
     * returns this app.
     */
    private void installApp(String pkg, String label, String category) {
        PackageInfo info = BackgroundTest.install(pkg, label);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(category), resolve);
    }

    private static List<String> texts(ViewGroup list, int id) {
        // RecyclerView creates child views only during layout; an exact 480 by 2000 pass binds
        // every row of these short lists, but rows beyond 2000 px would be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Headers and app rows share one parent; rows without the id give null and are
            // skipped, so asking for tvHeader returns only header texts.
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static View row(ViewGroup list, String name) {
        // Called only for its layout side effect, so rows exist for the current adapter data.
        texts(list, R.id.txtappname);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtappname);
            if (text != null && text.getText().toString().equals(name)) {
                // Returns the lout_app child, the view the tests click to toggle the lock; a
                // missing name fails with that name as the message.
                return list.getChildAt(i).findViewById(R.id.lout_app);
            }
        }
        throw new AssertionError(name);
    }

    private int lockedRows(String pkg) {
        DbManager packages = new DbManager(app).open();
        // Counts the rows for this package with flag '1' in getapppackage, going through
        // DbManager's database field directly; locking Beta must give 1 and unlocking 0.
        Cursor c = packages.database.rawQuery("SELECT * FROM getapppackage WHERE packagename=? AND flag='1'", new String[]{pkg});
        int count = c.getCount();
        c.close();
        packages.close();
        return count;
    }

    private String flagged(String flag) {
        AppDbHelper db = new AppDbHelper(app);
        db.open();
        // Collects column 1 of every row with the given visibility flag; in these tests that
        // column holds the package name, so the result reads like "[com.alpha, com.beta]".
        Cursor c = db.queryByVisibility(flag);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(1));
        }
        c.close();
        db.close();
        return out.toString();
    }
}
