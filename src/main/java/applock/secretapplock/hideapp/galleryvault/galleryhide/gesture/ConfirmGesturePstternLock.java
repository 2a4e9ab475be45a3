/*
 * Second step of setting a gesture lock: the user redraws the pattern, and it is recognized
 * against the gesture library at gesture.txt in the app's files directory, which the save step has
 * just written. A good enough match captures the screen to a private file and sets the login_type
 * preference to 3. The matched flag, shared by the three listeners, decides whether CANCEL and
 * CONFIRM simply close, or whether CANCEL instead removes the stored pattern. Every exit reports
 * RESULT_OK, and the saving screen finishes on any result, so it closes too.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.gesture;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class ConfirmGesturePstternLock extends Activity
{
    RelativeLayout rootLayout;
    TextView cancelButton;
    TextView confirmButton;
    TextView messageText;
    /**
     * Set only by the gesture listener: true after a top score of at least 4.0, false again after
     * any later weaker attempt.
     */
    boolean matched;
    private GestureOverlayView.OnGesturePerformedListener gesturePerformedListener;
    /**
     * Loaded in onCreate from the same file the save step writes; recognize, removeEntry and save
     * below all act on this one instance.
     */
    GestureLibrary gestureLibrary;
    GestureOverlayView gestureOverlay;
    
    public ConfirmGesturePstternLock() {
        this.matched = false;
        this.gesturePerformedListener = new GesturePerformedListener();
    }
    
    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. A view not yet laid out
     * has zero width or height, createBitmap then throws, and the catch returns the still-null
     * bitmap, as a null view also yields null.
     */
    public static Bitmap captureView(final View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }
        catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            return bitmap;
        }
    }
    
    /**
     * Turns a Base64 string back into a Bitmap; malformed Base64 ends in the catch and returns
     * null, and bytes that are not an image make BitmapFactory return null as well.
     */
    public static Bitmap decodeBitmap(final String encoded) {
        try {
            final byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.getMessage();
            return null;
        }
    }
    
    /**
     * Writes the captured view as a JPEG at quality 100 into a private app file, records its name
     * under file_name and sets login_type to 1. Any exception from capture, compression or writing
     * is only printed and skips the remaining preference writes, though the file may already have
     * been opened and truncated.
     */
    public void saveScreenshot(final RelativeLayout rootviews) {
        try (final FileOutputStream outputStream = this.openFileOutput("MyFile.png", Context.MODE_PRIVATE)) {
            captureView(rootviews).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            PrefsUtils.setPrefString(this.getApplicationContext(), "file_name", "MyFile.png");
            outputStream.flush();
            outputStream.close();
            PrefsUtils.setPrefInt(this, "login_type", 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Back closes with RESULT_OK but, unlike CANCEL before a match, leaves the pattern saved by
     * the previous step and its login_type in place.
     */
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        this.finish();
        super.onBackPressed();
    }
    
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_savegesturepatternlock);
        try {
            this.rootLayout = (RelativeLayout)this.findViewById(R.id.rootviews);
            Bitmap bitmap;
            // An empty stored background selects the bundled drawable; otherwise the stored Base64
            // image is decoded.
            if (PrefsUtils.getPrefString(this, "pattern_bg").equals("")) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.applock_0);
            }
            else {
                bitmap = new BitmapDrawable(decodeBitmap(PrefsUtils.getPrefString(this.getApplicationContext(), "pattern_bg"))).getBitmap();
            }
            this.rootLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
            this.cancelButton = (TextView)this.findViewById(R.id.redaw);
            this.cancelButton.setText("CANCEL");
            this.confirmButton = (TextView)this.findViewById(R.id.continues);
            this.confirmButton.setText("CONFIRM");
            (this.messageText = (TextView)this.findViewById(R.id.pl_message_text)).setText("Draw the pattern again to confirm");
            (this.gestureOverlay = (GestureOverlayView)this.findViewById(R.id.savegestures)).addOnGesturePerformedListener(this.gesturePerformedListener);
            this.gestureOverlay.setGestureStrokeAngleThreshold(90.0f);
            // Same path the save step writes, so recognition compares against the freshly saved
            // pattern.
            this.gestureLibrary = GestureLibraries.fromFile(this.getFilesDir() + "/gesture.txt");
            this.gestureLibrary.load();
        }
        catch (Exception ex) {}
        this.cancelButton.setOnClickListener(new CancelClickListener());
        this.confirmButton.setOnClickListener(new ConfirmClickListener());
    }
    
    class CancelClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            // Once matched, cancelling just closes and keeps the pattern.
            if (ConfirmGesturePstternLock.this.matched) {
                ConfirmGesturePstternLock.this.setResult(RESULT_OK);
                ConfirmGesturePstternLock.this.finish();
                return;
            }
            // Cancelling before a match discards the pattern stored in the previous step, and the
            // PIN locks again
            try {
                ConfirmGesturePstternLock.this.gestureLibrary.removeEntry(GestureConstants.patternKey);
                ConfirmGesturePstternLock.this.gestureLibrary.save();
                PrefsUtils.setPrefInt(ConfirmGesturePstternLock.this, "login_type", 0);
                ConfirmGesturePstternLock.this.setResult(RESULT_OK);
                ConfirmGesturePstternLock.this.finish();
            }
            catch (Exception ex) {}
        }
    }
    
    class ConfirmClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            if (ConfirmGesturePstternLock.this.matched) {
                ConfirmGesturePstternLock.this.setResult(RESULT_OK);
                ConfirmGesturePstternLock.this.finish();
            }
            else {
                Toast.makeText(ConfirmGesturePstternLock.this, "Enter correct password", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener
    {
        public void onGesturePerformed(final GestureOverlayView gestureOverlayView, final Gesture gesture) {
            // recognize returns the library's entries ranked best first; an empty list, as when
            // nothing was loaded, leaves matched unchanged and shows no message.
            final ArrayList<Prediction> predictions = ConfirmGesturePstternLock.this.gestureLibrary.recognize(gesture);
            // Only the top prediction's score counts: for example 5.2 passes the 4.0 cut and marks
            // a match, while 3.1 shows the mismatch toast and clears matched.
            if (predictions.size() <= 0) {}
            else if (predictions.get(0).score >= 4.0) {
                Toast.makeText(ConfirmGesturePstternLock.this, "Set your password Successfully", Toast.LENGTH_SHORT).show();
                ConfirmGesturePstternLock.this.saveScreenshot(ConfirmGesturePstternLock.this.rootLayout);
                // Must follow saveScreenshot, which sets login_type to 1; writing 3 afterwards
                // leaves 3 as the final value.
                PrefsUtils.setPrefInt(ConfirmGesturePstternLock.this, "login_type", 3);
                ConfirmGesturePstternLock.this.matched = true;
            }
            else {
                Toast.makeText(ConfirmGesturePstternLock.this, "Password does not match", Toast.LENGTH_SHORT).show();
                // Clears matched even after an earlier success, yet the screenshot and login_type
                // written then stay as they were.
                ConfirmGesturePstternLock.this.matched = false;
            }
        }
    }
}
