/*
 * Checks the PIN rules behind the lock screens under Robolectric: the set-PIN form's refusals,
 * keypad entry with its clear key, the camera preview size choice, and bitmaps kept in
 * preferences. Every test reads and writes preferences through the one application context. The
 * keypad test drives the screen through the keys helper, which sends one click per typed
 * character.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.CameraPreview;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

/** The rules the lock screens rest on: the PIN form, the keypad, the camera preview size, stored bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class PinRulesTest {
    /**
     * The Robolectric application. PrefsUtils calls and the raw "pref" preferences read in the
     * keypad test both go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps keypad keys: digits, and 'c' for clear. */
    private static void keys(Activity a, String typed) {
        // Index i of this array is the key for digit i, so ids[c - '0'] maps '0'..'9' straight to
        // their keys. Any character other than a digit or 'c' gives an index outside 0..9 and
        // throws.
        int[] ids = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4,
                R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};
        for (char c : typed.toCharArray()) {
            a.findViewById(c == 'c' ? R.id.lout_clear : ids[c - '0']).performClick();
        }
    }

    @Test
    public void pinFormRefusesEmptyShortAndUnequalEntries() {
        FirstActivity form = Robolectric.buildActivity(FirstActivity.class).setup().get();
        EditText pin = form.findViewById(R.id.etPin);
        EditText confirm = form.findViewById(R.id.etConfirmPin);
        // Row i of entries must raise toasts[i]: nothing typed, then two digits in both fields,
        // then four digits that differ in the last place.
        String[][] entries = {{"", ""}, {"12", "12"}, {"1234", "1235"}};
        String[] toasts = {"Please enter PIN", "PIN must have 4 digits", "PIN does not match"};
        for (int i = 0; i < entries.length; i++) {
            pin.setText(entries[i][0]);
            confirm.setText(entries[i][1]);
            form.findViewById(R.id.tvDone).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // A refused entry must not move on to another screen.
            assertNull(shadowOf(form).getNextStartedActivity());
        }
        // None of the three refused entries saved a PIN, so the key still reads back as an empty
        // string.
        assertEquals("", PrefsUtils.getPrefString(app, "pin"));
    }

    @Test
    public void onlyTheFourthDigitChecksAndClearDropsOneDigit() {
        // A stored three-digit PIN and three typed digits would match if length were not checked.
        // The screen must stay open and not shake, so the compare must wait for a fourth digit.
        PrefsUtils.setPrefString(app, "pin", "123");
        NewActivity1 pinScreen = Robolectric.buildActivity(NewActivity1.class).setup().get();
        keys(pinScreen, "123");
        assertFalse(pinScreen.isFinishing());
        assertNull(pinScreen.findViewById(R.id.shakelayout).getAnimation());

        // The stored PIN changes after the screen was built, and the "123" typed so far is kept.
        // The screen can only finish below if it compares against this new value.
        PrefsUtils.setPrefString(app, "pin", "1234");
        // Trace from "123": c leaves "12", 5 gives "125", c leaves "12", then 3 and 4 give "1234".
        // That matches, so the screen finishes and the lock flag is saved.
        keys(pinScreen, "c5c34");
        assertTrue(pinScreen.isFinishing());
        // The lock flag is read straight from the "pref" file as the string "True", not through
        // PrefsUtils.
        assertEquals("True", app.getSharedPreferences("pref", 0).getString("Lock", null));
    }

    @Test
    public void optimalPreviewSizeInThreePasses() throws Exception {
        // The size picker is private and static, hence setAccessible and invoke with a null
        // receiver.
        Method optimal = CameraPreview.class.getDeclaredMethod("getOptimalSize", List.class, int.class, int.class);
        optimal.setAccessible(true);
        // Camera.Size is an inner class, so an open Camera is needed as the enclosing instance for
        // the sizes below, each given as (width, height).
        Camera camera = Camera.open();
        // Target 1080 by 1920 has ratio 0.5625, and 1.5 times its width is 1620. 720x1280 matches
        // the ratio exactly. 1080x1440 is off by 0.1875 but only 480 from the target height. 2000
        // and 3000 are wider than 1620, and 2000x1900 is only 20 from the target height.
        Camera.Size sameRatio = camera.new Size(720, 1280);
        Camera.Size closerHeight = camera.new Size(1080, 1440);
        Camera.Size square = camera.new Size(1000, 1000);
        Camera.Size tooWide = camera.new Size(2000, 1900);
        Camera.Size widest = camera.new Size(3000, 1000);
        // 1. the ratio within 0.1 and the width at most 1.5 times the target win over a closer height
        assertEquals(sameRatio, optimal.invoke(null, Arrays.asList(closerHeight, tooWide, sameRatio), 1080, 1920));
        // 2. no ratio matches: the closest height among the sizes not too wide
        assertEquals(closerHeight, optimal.invoke(null, Arrays.asList(square, tooWide, closerHeight), 1080, 1920));
        // 3. all too wide: the closest height of all
        assertEquals(tooWide, optimal.invoke(null, Arrays.asList(widest, tooWide), 1080, 1920));
        // With a null list there is nothing to choose from, and the picker gives null rather than
        // throwing.
        assertNull(optimal.invoke(null, null, 1080, 1920));
    }

    @Test
    public void storedBitmapReadsBackAsDrawableAndEmptyAsNull() {
        // A 3 by 2 bitmap with one red pixel lets the read-back prove that both size and pixel
        // content survive the store.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.RED);
        PrefsUtils.setPrefBitmap(app, "digit_bg", bitmap);
        Bitmap read = ((BitmapDrawable) PrefsUtils.getPrefDrawable(app, "digit_bg")).getBitmap();
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());
        assertEquals(Color.RED, read.getPixel(1, 1));

        // Overwriting the same key with an empty string must make the drawable read give null.
        PrefsUtils.setPrefString(app, "digit_bg", "");
        assertNull(PrefsUtils.getPrefDrawable(app, "digit_bg"));
    }
}
