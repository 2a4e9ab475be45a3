/*
 * Robolectric tests of the home screen's Extra tab (index 3) and settings tab (index 4), of the
 * settings activity, and of the rate prompt after a password change. Most tests build the home
 * activity with tab(), click a row with click(), and then build whatever screen the returned
 * Intent names, because a click here only records a start and launches nothing. The home field
 * always holds the activity from the latest tab() call. clickYes and waitFor drive dialogs and
 * background work by idling the main looper, and outcomes are read back through PrefsUtils, views
 * and the shadows' recorded intents.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChangePasswordDoneActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.SettingActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.fragment.NewWallpaperFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.HackAttemptFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.MoreAppsActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.GestureLockActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.SaveGesturePatternLock;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * Replaced on every tab() call, so a second tab(4) in one test checks a newly built activity
     * that must read its state back from preferences.
     */
    private HomeMainActivity home;

    private void tab(int tab) {
        home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(tab).performClick();
        // Runs whatever the click posted to the main looper, so the chosen tab's views exist
        // before the caller looks them up.
        ShadowLooper.idleMainLooper();
    }

    /** Starts home on the Extra tab and clicks the row; returns the next activity started. */
    private Intent click(int row) {
        tab(3);
        home.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        // Removes and returns the oldest recorded start, or null when there is none; callers that
        // ignore it, as feedbackSendsMail does, read later starts from home afterwards.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so callbacks posted from other threads get run; the final check is an assertion, so a
     * condition still false fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int icon(Activity a, int id) {
        // Reads, through the drawable's shadow, the resource id it was created from, so icons can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void clickYes() {
        // button1 is the dialog's positive button; getLatestDialog is whichever dialog was shown
        // last in this test.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedWallpaperBecomesLockBackground() throws Exception {
        Intent intent = click(R.id.lout_change_back);
        NewWallpaperFragment screen = Robolectric.buildActivity(NewWallpaperFragment.class, intent).setup().get();
        // Advances the paused main looper's clock by 300 ms so work posted with a delay up to that
        // long runs before the grid is read.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView grid = screen.findViewById(R.id.gridWallPaper);
        assertEquals(6, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for positions that are not bound, so
        // position 2 must already be laid out for this click.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivWallpaper).performClick();
        ShadowLooper.idleMainLooper();
        clickYes();
        // Holders are looked up afresh on every poll because a data change can rebind positions
        // and briefly leave none; the null check keeps the poll from throwing meanwhile.
        waitFor(() -> !PrefsUtils.getPrefString(screen, "pattern_bg").isEmpty()
                && grid.findViewHolderForAdapterPosition(2) != null
                && grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layDone).getVisibility() == View.VISIBLE);
        assertEquals("applock_2", PrefsUtils.getPrefString(screen, "wallpapaer_name"));
        assertTrue(PrefsUtils.getPrefDrawable(screen, "digit_bg") != null);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layDone).getVisibility());
        // A newly built lock screen reads the stored background, so the bitmap it shows proves the
        // choice persisted.
        View lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get().findViewById(R.id.rootviews);
        Bitmap shown = ((BitmapDrawable) lock.getBackground()).getBitmap();
        // sameAs compares size, configuration and every pixel against the bitmap decoded from the
        // stored string.
        assertTrue(shown.sameAs(SaveGesturePatternLock.decodeBitmap(PrefsUtils.getPrefString(screen, "pattern_bg"))));
    }

    @Test
    public void intruderPhotosListedAndDeleted() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".fithack/.hackImages");
        dir.mkdirs();
        MediaDbHelper db = new MediaDbHelper(RuntimeEnvironment.getApplication());
        db.open();
        // Two records, timed 12:00 and 12:01, both for the same package; each gets an empty file
        // so the delete has something to remove.
        for (int i = 0; i < 2; i++) {
            File photo = new File(dir, i + ".jpg");
            assertTrue(photo.createNewFile());
            db.insertHack(photo.getPath(), "12:0" + i, "com.example.app");
        }
        db.close();
        // BackgroundTest.install is called with the package and the label Example, which row 1
        // must show instead of the package name.
        BackgroundTest.install("com.example.app", "Example");
        Intent intent = click(R.id.lout_hidden_eyes);
        HackAttemptFragment screen = Robolectric.buildActivity(HackAttemptFragment.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // getView inflates row 1 directly, without layout; its time 12:01 shows that the list
        // keeps insertion order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("12:01", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("Example", ((TextView) row.findViewById(R.id.app)).getText().toString());
        // One delete removes everything: afterwards the folder itself is gone, the table is empty,
        // the empty text shows and the delete button hides.
        screen.findViewById(R.id.delete1).performClick();
        ShadowLooper.idleMainLooper();
        clickYes();
        assertFalse(dir.exists());
        db.open();
        assertEquals(0, db.getHacks().size());
        db.close();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.delete1).getVisibility());
    }

    @Test
    public void moreAppsShowsNoAppFound() throws Exception {
        Intent intent = click(R.id.lout_app_store);
        MoreAppsActivity screen = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        TextView empty = screen.findViewById(R.id.tv_no_data);
        waitFor(() -> "No any app found..".equals(empty.getText().toString()));
        // the request's last callback comes right after
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Checked after the late callback has run, so a callback that hid the message again would
        // fail here.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void rewardedVideoNoneAvailable() {
        click(R.id.lout_video_ads);
        assertEquals("no video ads available!!", ShadowToast.getTextOfLatestToast());
        // getLatestDialog must not be null here, so the click did show a dialog, and it has to be
        // closed again once no ad is found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackSendsMail() {
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        // Registers a mail activity for plain-text ACTION_SEND so the package manager can resolve
        // one; the mail intent is expected to name that component explicitly.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        // The click only opens the comment dialog; the mail start comes after the positive button
        // and is read from home below.
        click(R.id.lout_help_feedback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.etComments)).setText("hello");
        clickYes();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(home.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(home.getString(R.string.feedback_sub), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.google.android.gm.ComposeActivity", mail.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOpensChooser() {
        Intent chooser = click(R.id.lout_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));
    }

    /** Clicks each settings row of the screen a: toggles, then rate and more from us. */
    private void checkSettings(Activity a) {
        // The four arrays run in parallel: index i pairs a row, its preference key, its icon view
        // and the icon expected after one click.
        int[] rows = {R.id.lout_edapplock, R.id.lout_sound, R.id.lout_AppRminder, R.id.lout_installalert, R.id.lout_cleanup};
        String[] keys = {"valid_edapplock", "param_valid_sound", "new_app_reminder", "app_install_alert", "cleanup_reminder"};
        int[] icons = {R.id.ivlockunlock, R.id.sound, R.id.ivappRminder, R.id.ivInstallAlert, R.id.ivCleanup};
        // With their flag at 1, the reminder and cleanup rows expect sound_off, while the others
        // expect edapplock or sound_on.
        int[] on = {R.drawable.edapplock, R.drawable.sound_on, R.drawable.sound_off, R.drawable.sound_on, R.drawable.sound_off};
        for (int i = 0; i < rows.length; i++) {
            int before = icon(a, icons[i]);
            a.findViewById(rows[i]).performClick();
            // Each flag starts unset in a fresh test and must read 1 after a single click; the key
            // is the assertion message, so a failure names the row.
            assertEquals(keys[i], 1, PrefsUtils.getPrefInt(a, keys[i]));
            assertEquals(keys[i], on[i], icon(a, icons[i]));
            // Proves the click changed the icon: the one shown before is not the one expected
            // after.
            assertNotEquals(keys[i], before, on[i]);
        }
        a.findViewById(R.id.lout_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.lout_more).performClick();
        assertEquals(a.getString(R.string.more_from_us), shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** On the reopened screen a, one tap turns the lock and the sound, left on above, off. */
    private void checkReopened(Activity a) {
        a.findViewById(R.id.lout_edapplock).performClick();
        a.findViewById(R.id.lout_sound).performClick();
        // Both read 0 only if the first screen's values persisted and this screen flipped them.
        assertEquals(0, PrefsUtils.getPrefInt(a, "valid_edapplock"));
        assertEquals(0, PrefsUtils.getPrefInt(a, "param_valid_sound"));
    }

    @Test
    public void settingsTabToggles() {
        tab(4);
        checkSettings(home);
        // A fresh home activity, so the toggles are read back from stored preferences rather than
        // from the first one's views.
        tab(4);
        checkReopened(home);
    }

    @Test
    public void settingsTabAfterRecreation() {
        ActivityController<HomeMainActivity> rotated = Robolectric.buildActivity(HomeMainActivity.class).setup();
        ((ViewGroup) rotated.get().findViewById(R.id.spaceTabLayout)).getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        // a rotation: the system makes the tab again from its saved state
        rotated.recreate();
        checkSettings(rotated.get());
    }

    @Test
    public void settingActivityToggles() {
        checkSettings(Robolectric.buildActivity(SettingActivity.class).setup().get());
        checkReopened(Robolectric.buildActivity(SettingActivity.class).setup().get());
    }

    @Test
    public void rateReminderAfterPasswordChange() {
        Intent intent = new Intent().putExtra("type", "0").putExtra("pin", "1234");
        ChangePasswordDoneActivity done = Robolectric.buildActivity(ChangePasswordDoneActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Love " + done.getString(R.string.app_name) + "?",
                ((TextView) dialog.findViewById(R.id.title1)).getText().toString());
        clickYes();
        assertEquals("https://play.google.com/store/apps/details?id=" + done.getPackageName(),
                shadowOf(done).getNextStartedActivity().getDataString());
        assertTrue(PrefsUtils.getPrefLong(done, "rate_time") > 0);
    }
}
