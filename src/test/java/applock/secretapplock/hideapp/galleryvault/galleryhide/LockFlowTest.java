/*
 * Robolectric tests that walk the PIN and recovery screens the way a user does: typing on the
 * keypad, clicking Done, answering dialogs, then building the next screen from the intent the
 * previous one started. Assertions check the started components and their extras, and the values
 * saved through PrefsUtils and the "ApplockPreferences" and "pref" preference files. A wrong PIN
 * is followed into the intruder record, which needs a shadow camera that accepts the four-callback
 * takePicture. Results between screens built one by one are handed over by hand, since Robolectric
 * does not route them. Dialogs and posted work are finished by idling the main looper.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.AppIconHideActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChangeEmailActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChangePasswordDoneActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ConfirmEmailActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.LaunchAppDial;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.CameraPreview;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.HackAttemptRecord;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

/** The lock screens and PIN jobs: first start, later starts, unlock, forgotten PIN, change of PIN and security question, hidden icon; each from where a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's camera answers only the three-callback takePicture; the app calls the four-callback one. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // The postview callback is dropped; shutter, raw and jpeg go on to the parent shadow's
            // three-callback version.
            takePicture(shutter, raw, jpeg);
        }
    }

    /**
     * Clicks one keypad button per character: "1234" presses lout_num1 to lout_num4 in order. Any
     * character other than 0 to 9 gives an index outside the array and throws.
     */
    private static void keys(Activity a, String typed) {
        int[] ids = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4,
                R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};
        for (char c : typed.toCharArray()) {
            a.findViewById(ids[c - '0']).performClick();
        }
    }

    @Test
    public void firstStartSetsPinAndQuestionThenHome() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.etPin)).setText("1234");
        ((EditText) first.findViewById(R.id.etConfirmPin)).setText("1234");
        // Matching PIN and confirmation move on to the security question screen, carrying the PIN
        // as the "Pin" extra.
        first.findViewById(R.id.tvDone).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ConfirmEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("Pin"));

        // The screen is built from the started intent, so the "Pin" extra reaches it.
        ConfirmEmailActivity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class, next).setup().get();
        ((Spinner) confirm.findViewById(R.id.spinner_question)).setSelection(2);
        ((EditText) confirm.findViewById(R.id.etAnswer)).setText("Rex");
        // After Done, the PIN, login_type 0, the question text at index 2 of array_question and
        // the answer must all be saved, then home opens.
        confirm.findViewById(R.id.tvDone).performClick();
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1234", PrefsUtils.getPrefString(app, "pin"));
        // The default of -1 makes a missing login_type fail instead of reading as 0.
        assertEquals(0, app.getSharedPreferences("ApplockPreferences", 0).getInt("login_type", -1));
        assertEquals(app.getResources().getStringArray(R.array.array_question)[2],
                PrefsUtils.getPrefString(app, "security_question"));
        assertEquals("Rex", PrefsUtils.getPrefString(app, "security_answer"));
    }

    @Test
    public void laterStartOpensPinScreenAndOnlyTheRightPinOpensHome() {
        PrefsUtils.setPrefString(app, "pin", "1234");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // With a saved PIN, the first screen hands over to NewActivity1, marked from_app, and
        // finishes itself.
        Intent lock = shadowOf(first).getNextStartedActivity();
        assertEquals(NewActivity1.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("from_app", false));
        assertTrue(first.isFinishing());

        NewActivity1 pinScreen = Robolectric.buildActivity(NewActivity1.class, lock).setup().get();
        // A wrong four-digit entry starts nothing; that the following "1234" still opens home
        // shows the wrong digits were cleared and not kept as a prefix.
        keys(pinScreen, "1111");
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
        keys(pinScreen, "1234");
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(pinScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void pinScreenUnlocksOnRightPinAndPhotographsWrongOne() throws Exception {
        PrefsUtils.setPrefString(app, "pin", "1234");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at id 0 is registered for the intruder photo.
        ShadowCamera.addCameraInfo(0, front);
        Intent intent = new Intent(app, NewActivity1.class).putExtra("Packagename", "com.example.locked");
        NewActivity1 pinScreen = Robolectric.buildActivity(NewActivity1.class, intent).setup().get();
        SurfaceView surface = pinScreen.findViewById(R.id.picSurfaceView);
        // Robolectric never creates the surface itself, so each registered callback is told
        // surfaceCreated by hand, which lets the preview start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        keys(pinScreen, "9999");
        // A wrong PIN starts an animation on shakelayout.
        assertNotNull(pinScreen.findViewById(R.id.shakelayout).getAnimation());
        MediaDbHelper db = new MediaDbHelper(app);
        db.open();
        List<HackAttemptRecord> hacks = db.getHacks();
        // The hack record appears asynchronously, so getHacks is polled up to 100 times at 50 ms,
        // about 5 s in all, before the size check.
        for (int i = 0; i < 100 && hacks.isEmpty(); i++) {
            Thread.sleep(50);
            hacks = db.getHacks();
        }
        db.close();
        // Exactly one record, tagged with the package from the "Packagename" extra, whose image
        // file exists on disk; the screen stays open.
        assertEquals(1, hacks.size());
        assertEquals("com.example.locked", hacks.get(0).getPackageName());
        assertTrue(new File(hacks.get(0).getImagePath()).exists());
        assertFalse(pinScreen.isFinishing());

        // The right PIN stores "True" under "Lock" in "pref", sets RESULT_OK and finishes,
        // returning to whatever started it.
        keys(pinScreen, "1234");
        assertEquals("True", app.getSharedPreferences("pref", 0).getString("Lock", null));
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void stoppedIntruderCameraIsReleased() throws Exception {
        SurfaceView surface = new SurfaceView(app);
        CameraPreview preview = new CameraPreview(app, surface);
        preview.surfaceCreated(surface.getHolder());
        // The private "camera" field is read by reflection to reach the camera the preview opened
        // in surfaceCreated; if that field is renamed this throws NoSuchFieldException.
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);
        preview.stop();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void forgotPinAnswerOpensThePinForm() {
        PrefsUtils.setPrefString(app, "pin", "1234");
        PrefsUtils.setPrefString(app, "security_question", "Your first pet?");
        PrefsUtils.setPrefString(app, "security_answer", "Rex");
        NewActivity1 pinScreen = Robolectric.buildActivity(NewActivity1.class).setup().get();
        pinScreen.findViewById(R.id.ivpopup).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the menu_keyword item, which opens
        // the answer dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_keyword));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editAnswer)).setText("Rex");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted after the positive button, which starts the PIN form.
        shadowOf(Looper.getMainLooper()).idle();
        Intent form = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), form.getComponent().getClassName());
        // The correct answer reopens the PIN form with from_main set, the same flag the change-PIN
        // path uses.
        assertTrue(form.getBooleanExtra("from_main", false));
    }

    @Test
    public void changePinFromExtraTabSavesTheNewPin() {
        PrefsUtils.setPrefString(app, "pin", "1234");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(3).performClick();
        // Idling lets the tab's page attach before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.lout_change_pass).performClick();
        // Change PIN opens a dialog whose lout_pin option starts the PIN form with from_main set.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lout_pin).performClick();
        Intent formIntent = shadowOf(home).getNextStartedActivity();
        assertTrue(formIntent.getBooleanExtra("from_main", false));

        FirstActivity form = Robolectric.buildActivity(FirstActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.etPin)).setText("5678");
        ((EditText) form.findViewById(R.id.etConfirmPin)).setText("5678");
        form.findViewById(R.id.tvDone).performClick();
        Intent doneIntent = shadowOf(form).getNextStartedActivity();
        // With from_main, Done goes to ChangePasswordDoneActivity with type "0" instead of the
        // security question screen.
        assertEquals(ChangePasswordDoneActivity.class.getName(), doneIntent.getComponent().getClassName());
        assertEquals("0", doneIntent.getStringExtra("type"));

        ChangePasswordDoneActivity done = Robolectric.buildActivity(ChangePasswordDoneActivity.class, doneIntent).setup().get();
        done.findViewById(R.id.ivDone).performClick();
        // After the done screen's button, the stored PIN is the new one and login_type is still 0.
        assertEquals("5678", PrefsUtils.getPrefString(app, "pin"));
        assertEquals(0, app.getSharedPreferences("ApplockPreferences", 0).getInt("login_type", -1));
        // The done screen's result is delivered to the form by hand; the form must finish on it.
        shadowOf(form).receiveResult(doneIntent, shadowOf(done).getResultCode(), null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void changeSecurityQuestionFromSettingsSavesIt() {
        PrefsUtils.setPrefString(app, "pin", "1234");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(4).performClick();
        // Idling lets the settings page attach before lout_changeemail is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.lout_changeemail).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeEmailActivity.class.getName(), next.getComponent().getClassName());

        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class, next).setup().get();
        ((Spinner) change.findViewById(R.id.spinner_question)).setSelection(1);
        ((EditText) change.findViewById(R.id.etAnswer)).setText("Paris");
        change.findViewById(R.id.tvDone).performClick();
        // Done shows a dialog here; its negative button must still save question index 1 of
        // array_question and the answer, then finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getResources().getStringArray(R.array.array_question)[1],
                PrefsUtils.getPrefString(app, "security_question"));
        assertEquals("Paris", PrefsUtils.getPrefString(app, "security_answer"));
        assertTrue(change.isFinishing());

        // Rated today: no rate dialog, Done saves at once.
        change = Robolectric.buildActivity(ChangeEmailActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.etAnswer)).setText("Rome");
        // A rate_time of now counts as rated today.
        PrefsUtils.setPrefLong(app, "rate_time", System.currentTimeMillis());
        change.findViewById(R.id.tvDone).performClick();
        assertEquals("Rome", PrefsUtils.getPrefString(app, "security_answer"));
        assertTrue(change.isFinishing());

        // Rated yesterday: the rate button opens the store and saves too.
        change = Robolectric.buildActivity(ChangeEmailActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.etAnswer)).setText("Oslo");
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, exactly one day before now, which brings the dialog
        // back.
        PrefsUtils.setPrefLong(app, "rate_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        change.findViewById(R.id.tvDone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Oslo", PrefsUtils.getPrefString(app, "security_answer"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void hiddenIconAndDialerCodeReopenHome() {
        ComponentName launcher = new ComponentName(app, FirstActivity.class);
        PackageManager pm = app.getPackageManager();
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*#123456#*");
        AppIconHideActivity hide = Robolectric.buildActivity(AppIconHideActivity.class).setup().get();
        // Starts made while building the hide screen are cleared, so later pops see only what the
        // broadcasts start.
        shadowOf(app).clearNextStartedActivities();
        hide.findViewById(R.id.ivSwitch).performClick();
        // Confirming hide sets "ishide" in "pref" and disables FirstActivity, the launcher
        // component.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("pref", 0).getBoolean("ishide", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

        // While hidden, an outgoing call to the code "*#123456#*" must open home.
        app.sendOrderedBroadcast(call, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Robolectric registers manifest receivers with their actions only, so the secret code (an intent with data) is handed over directly.
        new LaunchAppDial().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://123456")));
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Switching back needs no dialog: "ishide" turns false and the launcher component is
        // enabled again.
        hide.findViewById(R.id.ivSwitch).performClick();
        assertFalse(app.getSharedPreferences("pref", 0).getBoolean("ishide", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        app.sendOrderedBroadcast(call, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Once visible again, the same call starts nothing, so the dialer code works only while
        // the icon is hidden.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
