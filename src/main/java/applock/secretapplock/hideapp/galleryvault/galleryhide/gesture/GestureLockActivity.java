/*
 * Shows the gesture pad over the chosen wallpaper and loads the stored gesture library from the
 * app's files directory. Each drawn gesture is checked against the top prediction. A match
 * unlocks: when started from this app it opens home and finishes once home returns; otherwise it
 * stores Lock as True and returns RESULT_OK to the caller. A mismatch only shows a toast, so the
 * user can draw again.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.util.ArrayList;

/**
 * Unlock screen for the gesture lock: the drawn gesture must match the one saved by
 * SaveGesturePatternLock.
 */
public class GestureLockActivity extends Activity
{
    boolean fromApp;
    GestureLibrary gestureLibrary;

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Reuses the save screen's layout; its redraw and continue buttons are hidden further down
        // because this screen only checks a gesture.
        this.setContentView(R.layout.activity_savegesturepatternlock);
        this.fromApp = this.getIntent().getBooleanExtra("from_app", false);
        // The chosen wallpaper, as on the save and confirm screens; applock_0 until one is chosen.
        Bitmap bitmap = SaveGesturePatternLock.decodeBitmap(PrefsUtils.getPrefString(this, "pattern_bg"));
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.applock_0);
        }
        this.findViewById(R.id.rootviews).setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
        ((TextView)this.findViewById(R.id.pl_message_text)).setText("Draw your pattern to unlock");
        this.findViewById(R.id.redaw).setVisibility(View.GONE);
        this.findViewById(R.id.continues).setVisibility(View.GONE);
        ((GestureOverlayView)this.findViewById(R.id.savegestures)).addOnGesturePerformedListener(new GesturePerformedListener());
        // The library file is read again on each creation, so a gesture saved since the last visit
        // is used. With no file, recognize finds no entries and every attempt shows the mismatch
        // toast.
        this.gestureLibrary = GestureLibraries.fromFile(this.getFilesDir() + "/gesture.txt");
        this.gestureLibrary.load();
    }

    /**
     * Unlocks as the PIN screen does: from the app it goes on to home, otherwise the locked app
     * is let through.
     */
    public void unlock() {
        // Request code 58 is never checked; onActivityResult finishes on any result from home.
        if (this.fromApp) {
            this.startActivityForResult(new Intent(this, HomeMainActivity.class), 58);
            return;
        }
        // commit() writes synchronously, so Lock is stored as True before the activity finishes.
        this.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("Lock", "True").commit();
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Whatever the request code or result, including a cancel, this screen reports RESULT_OK and
     * finishes, so leaving home also closes the lock screen.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.setResult(RESULT_OK);
        this.finish();
    }

    class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener
    {
        public void onGesturePerformed(final GestureOverlayView gestureOverlayView, final Gesture gesture) {
            final ArrayList<Prediction> predictions = GestureLockActivity.this.gestureLibrary.recognize(gesture);
            // Only the best prediction counts, and the size check keeps an empty list from being
            // read. Its name must equal the stored key and its score must be at least 4.0. For
            // example, a top score of 3.9 for the right name still shows the toast.
            if (predictions.size() > 0 && predictions.get(0).name.equals(GestureConstants.patternKey) && predictions.get(0).score >= 4.0) {
                GestureLockActivity.this.unlock();
            }
            else {
                Toast.makeText(GestureLockActivity.this, "Password does not match", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
