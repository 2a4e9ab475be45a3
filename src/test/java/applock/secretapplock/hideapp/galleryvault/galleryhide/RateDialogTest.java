/*
 * Checks when the rate reminder dialog appears, judged by the "rate_time" preference: it shows
 * when no time is stored, holds back when the stamp is now, and shows again once the stamp is a
 * day old. Shown dialogs add up over the test, so each count includes the earlier ones.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void shownWithoutRateTimeNotSameDayAgainNextDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RateDialog(activity).checkRateReminder();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Stamped now, a second reminder must add no dialog, so the count stays 1.
        PrefsUtils.setPrefLong(activity, "rate_time", System.currentTimeMillis());
        new RateDialog(activity).checkRateReminder();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Moving the stamp 86,400,000 ms (one day) back makes it a day old, so the count rises to
        // 2.
        PrefsUtils.setPrefLong(activity, "rate_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        new RateDialog(activity).checkRateReminder();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
