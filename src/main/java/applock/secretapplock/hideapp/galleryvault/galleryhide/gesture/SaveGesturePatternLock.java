/*
 * First step of setting a gesture lock: the user draws a pattern on the overlay, REDRAW rebuilds
 * the screen to start over, and CONFIRM stores the pattern in gesture.txt under the shared key.
 * CONFIRM then captures the screen and sets login_type to 3 before opening the confirmation
 * screen. The tracking listener keeps the latest gesture and a has-drawn flag in fields that the
 * confirm handler reads. Whatever result the confirmation screen returns, this screen finishes in
 * onActivityResult.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.RateDialog;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.io.FileOutputStream;

public class SaveGesturePatternLock extends Activity
{
    RelativeLayout rootLayout;
    TextView confirmButton;
    /**
     * Latest gesture from the overlay, refreshed on each movement; null until drawing moves and
     * again after a redraw.
     */
    Gesture gesture;
    /**
     * Set when a stroke starts and cleared by a redraw; CONFIRM refuses to save while it is false.
     */
    boolean hasGesture;
    GestureLibrary gestureLibrary;
    private boolean pendingSave;
    TextView redrawButton;
    private GestureOverlayView.OnGestureListener gestureListener;
    GestureOverlayView gestureOverlay;
    
    public SaveGesturePatternLock() {
        this.pendingSave = false;
        this.gestureListener = new GestureTrackListener();
    }
    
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
     * Binds the views, background, overlay listener and gesture library. It is called by onCreate
     * and again by resetDrawing after each re-inflation, reloading the library from file and
     * attaching fresh click listeners to the new views.
     */
    public void setupViews() {
        try {
            this.rootLayout = (RelativeLayout)this.findViewById(R.id.rootviews);
            Bitmap bitmap;
            if (PrefsUtils.getPrefString(this, "pattern_bg").equals("")) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.applock_0);
            }
            else {
                bitmap = new BitmapDrawable(decodeBitmap(PrefsUtils.getPrefString(this.getApplicationContext(), "pattern_bg"))).getBitmap();
            }
            // Covers a stored background that failed to decode, falling back to the bundled
            // drawable.
            if (bitmap != null) {
                this.rootLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
            }
            else {
                this.rootLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.applock_0)));
            }
            this.redrawButton = (TextView)this.findViewById(R.id.redaw);
            this.redrawButton.setText("REDRAW");
            this.confirmButton = (TextView)this.findViewById(R.id.continues);
            this.confirmButton.setText("CONFIRM");
            (this.gestureOverlay = (GestureOverlayView)this.findViewById(R.id.savegestures)).addOnGestureListener(this.gestureListener);
            this.gestureLibrary = GestureLibraries.fromFile(this.getFilesDir() + "/gesture.txt");
            this.gestureLibrary.load();
        }
        catch (Exception ex) {}
        this.confirmButton.setOnClickListener(new SaveClickListener());
        this.redrawButton.setOnClickListener(new RedrawClickListener());
    }
    
    /**
     * Same capture-and-store routine as on the confirmation screen: JPEG into the private file,
     * file_name recorded, login_type set to 1, with failures only printed.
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
     * Replaces the stored pattern: addGesture appends to any gestures already under a name, so the
     * old entry is removed and saved first. Returns true only when the final save succeeds;
     * otherwise, or on any exception, it shows a toast and returns false.
     */
    public boolean saveGesture() {
        try {
            this.gestureLibrary.removeEntry(GestureConstants.patternKey);
            this.gestureLibrary.save();
            this.gestureLibrary.addGesture(GestureConstants.patternKey, this.gesture);
            if (this.gestureLibrary.save()) {
                return true;
            }
        }
        catch (Exception ex) {}
        Toast.makeText(this, "Your password does not save", Toast.LENGTH_SHORT).show();
        return false;
    }
    
    /**
     * Setting the content view again inflates a new, empty overlay, which is how the drawn strokes
     * are discarded; setupViews then rebinds everything to the new views before the stored gesture
     * and flag are cleared.
     */
    public void resetDrawing() {
        this.setContentView(R.layout.activity_savegesturepatternlock);
        this.setupViews();
        this.gesture = null;
        this.hasGesture = false;
    }
    
    /**
     * Called when the confirmation screen closes; request and result codes are ignored, and this
     * screen finishes with RESULT_OK.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.setResult(RESULT_OK);
        this.finish();
    }
    
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        this.finish();
        super.onBackPressed();
    }
    
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_savegesturepatternlock);
        this.setupViews();
    }
    
    class GestureTrackListener implements GestureOverlayView.OnGestureListener
    {
        public void onGesture(final GestureOverlayView gestureOverlayView, final MotionEvent motionEvent) {
            // getGesture returns the overlay's accumulated gesture, so the field tracks the whole
            // drawing so far rather than the last stroke.
            SaveGesturePatternLock.this.gesture = gestureOverlayView.getGesture();
        }
        
        public void onGestureCancelled(final GestureOverlayView gestureOverlayView, final MotionEvent motionEvent) {
        }
        
        public void onGestureEnded(final GestureOverlayView gestureOverlayView, final MotionEvent motionEvent) {
        }
        
        public void onGestureStarted(final GestureOverlayView gestureOverlayView, final MotionEvent motionEvent) {
            SaveGesturePatternLock.this.hasGesture = true;
        }
    }
    
    class RedrawClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            SaveGesturePatternLock.this.resetDrawing();
        }
    }
    
    class SaveClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            if (SaveGesturePatternLock.this.hasGesture) {
                new RateDialog(SaveGesturePatternLock.this).checkRateReminder();
                // A failed save returns here, keeping the user on this screen with login_type
                // unchanged.
                if (!SaveGesturePatternLock.this.saveGesture()) {
                    return;
                }
                SaveGesturePatternLock.this.saveScreenshot(SaveGesturePatternLock.this.rootLayout);
                // Written after saveScreenshot, overriding the login_type of 1 that it sets.
                PrefsUtils.setPrefInt(SaveGesturePatternLock.this, "login_type", 3);
                SaveGesturePatternLock.this.setResult(RESULT_OK);
                // Launches the confirmation screen with request code 1; its closing triggers
                // onActivityResult, which finishes this screen.
                SaveGesturePatternLock.this.startActivityForResult(new Intent(SaveGesturePatternLock.this, ConfirmGesturePstternLock.class), 1);
            }
            else {
                Toast.makeText(SaveGesturePatternLock.this, "Please draw pattern first!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
