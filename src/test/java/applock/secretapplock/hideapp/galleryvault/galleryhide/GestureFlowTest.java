/*
 * Tests the gesture lock end to end: a shape is drawn and confirmed from the Extra tab, start-up
 * then sends the app to the gesture lock, and the lock accepts only that shape. Cancelling at the
 * confirm step leaves start-up on its earlier route. Each activity is built by hand from the
 * intent its predecessor recorded, and a result is handed back with receiveResult, because nothing
 * is launched or delivered on its own here. Both tests store a pin first.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.ConfirmGesturePstternLock;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.GestureLockActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.SaveGesturePatternLock;

/** The gesture lock, drawn, confirmed and then unlocking the later starts. */
@RunWith(RobolectricTestRunner.class)
public class GestureFlowTest {

    /** Draws an L on the screen's gesture overlay: right, then down (turn 1) or up (turn -1). */
    private static void draw(Activity a, int turn) {
        ViewGroup overlay = a.findViewById(R.id.savegestures);
        // All events share the down time t and step 1 ms apart, forming one stroke.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 20; i++) {
            // Traced: for i up to 10, x goes from 110 to 200 with y at 300; from 11 to 20, x stays
            // at 200 while y moves 10 per step, reaching 400 for turn 1 or 200 for turn -1, where
            // the up event lands.
            float x = 100 + 10 * Math.min(i, 10);
            float y = 300 + turn * 10 * Math.max(i - 10, 0);
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, 200, 300 + turn * 100, 0));
        // Advances the simulated clock by one second so any work posted with a delay after the
        // stroke runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gestureDrawnAndConfirmedThenUnlocksOnlyOnTheSameGesture() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.setPrefString(app, "pin", "1234");
        // Home asks for what it lacks two seconds after it starts; here it has all it asks for.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On tab 3, the change-password row opens a dialog whose pattern option records a start of
        // the save screen.
        home.findViewById(R.id.lout_change_pass).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lout_pattern).performClick();
        Intent saveIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SaveGesturePatternLock.class.getName(), saveIntent.getComponent().getClassName());

        SaveGesturePatternLock save = Robolectric.buildActivity(SaveGesturePatternLock.class, saveIntent).setup().get();
        draw(save, 1);
        save.findViewById(R.id.continues).performClick();
        // The gesture is written to the app's internal files folder and not to its external one.
        assertTrue(new File(app.getFilesDir(), "gesture.txt").length() > 0);
        assertFalse(new File(app.getExternalFilesDir(null), "gesture.txt").exists());
        Intent confirmIntent = shadowOf(save).getNextStartedActivity();
        assertEquals(ConfirmGesturePstternLock.class.getName(), confirmIntent.getComponent().getClassName());

        ConfirmGesturePstternLock confirm = Robolectric.buildActivity(ConfirmGesturePstternLock.class, confirmIntent).setup().get();
        draw(confirm, 1);
        confirm.findViewById(R.id.continues).performClick();
        assertTrue(confirm.isFinishing());
        // A matching confirmation sets login_type to 3.
        assertEquals(3, PrefsUtils.getPrefInt(app, "login_type"));
        // The confirm screen's result code is handed to the save screen by hand, and the save
        // screen must then finish too.
        shadowOf(save).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
        assertTrue(save.isFinishing());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // After the confirmation, the start screen forwards to the gesture lock.
        Intent lockIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(GestureLockActivity.class.getName(), lockIntent.getComponent().getClassName());
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, lockIntent).setup().get();
        // An L bent the other way must not unlock: no start, only a mismatch toast.
        draw(lock, -1);
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        draw(lock, 1);
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelBeforeTheGestureIsConfirmedLeavesThePinLock() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.setPrefString(app, "pin", "1234");
        SaveGesturePatternLock save = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        draw(save, 1);
        save.findViewById(R.id.continues).performClick();
        Intent confirmIntent = shadowOf(save).getNextStartedActivity();
        ConfirmGesturePstternLock confirm = Robolectric.buildActivity(ConfirmGesturePstternLock.class, confirmIntent).setup().get();
        // Tapping redaw finishes the confirm screen; start-up afterwards still goes to
        // NewActivity1, so the gesture never became the lock.
        confirm.findViewById(R.id.redaw).performClick();
        assertTrue(confirm.isFinishing());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(NewActivity1.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
