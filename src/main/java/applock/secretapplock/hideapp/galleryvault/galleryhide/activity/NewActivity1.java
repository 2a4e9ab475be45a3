/*
 * Runs a four-digit PIN entry screen for the package named in the launching intent, or for this
 * app when the intent carries no extras. Each keypad listener appends one digit to enteredPin and
 * calls updatePinDots, which fills the progress dots and, once four digits are in, compares them
 * with the stored "pin" preference. A match either opens HomeMainActivity and closes this screen
 * when that returns, or records the unlock and finishes with RESULT_OK. A miss shakes the layout,
 * may vibrate, clears the entry and calls capture on the CameraPreview. onStart, onStop and the
 * PIN check share the isLocked flag, which decides whether the "Lock" preference is reset to
 * "False" when the screen stops.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.FirstActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.UnlockPrefs;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AdEventListener;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppStateHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.CameraPreview;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class NewActivity1 extends Activity {

    /**
     * Bitmaps drawn into the four progress dots: openDotBitmap for a position not yet typed,
     * feelDotBitmap for a typed one. Both are set by loadKeypadImages, which must run before the
     * first updatePinDots call.
     */
    Bitmap openDotBitmap;
    Bitmap feelDotBitmap;
    Drawable openDotDrawable, feelDotDrawable;
    String packageName;
    Drawable appIcon;
    /**
     * Counts back presses for the life of the activity and is never reset, so every press after
     * the first goes to the home screen.
     */
    int backPressCount = 0;
    /**
     * Set to true only when a correct PIN is saved as "Lock" = "True". onStart clears it, and
     * onStop reads it to decide whether to write "Lock" = "False".
     */
    Boolean isLocked = false;
    AppStateHelper appStateHelper;
    Boolean isProEnabled = false;
    /**
     * True when the launching intent had extras and "from_app" was true. A correct PIN then opens
     * HomeMainActivity instead of finishing at once.
     */
    boolean fromApp;
    /**
     * Digits typed so far. The listeners append only while the length is at most 3, so it holds 0
     * to 4 characters.
     */
    String enteredPin = "";
    /**
     * Incremented on each wrong four-digit entry. It is reset to zero in the same step, so it
     * never stays above zero between entries.
     */
    int wrongAttempts = 0;
    /**
     * Normal-state keypad images for a theme stored in preferences. They are filled only in the
     * non-default branch of loadKeypadImages.
     */
    Drawable digit1NormalDrawable, digit2NormalDrawable, digit3NormalDrawable, digit4NormalDrawable, digit5NormalDrawable,
            digit6NormalDrawable, digit7NormalDrawable, digit8NormalDrawable, digit9NormalDrawable, digit0NormalDrawable, clearDrawable;
    /**
     * Pressed or focused images paired with the normal ones above in each StateListDrawable.
     */
    Drawable digit1PressedDrawable, digit2PressedDrawable, digit3PressedDrawable, digit4PressedDrawable, digit5PressedDrawable,
            digit6PressedDrawable, digit7PressedDrawable, digit8PressedDrawable, digit9PressedDrawable, digit0PressedDrawable, clearSelectedDrawable;
    /**
     * Player for the current key click. Each press releases the previous player before a new one
     * may be created, so at most one live player is held.
     */
    MediaPlayer clickSound;
    ImageView digit0View;
    ImageView digit1View;
    ImageView digit2View;
    ImageView digit3View;
    ImageView digit4View;
    ImageView digit5View;
    ImageView digit6View;
    ImageView digit7View;
    ImageView digit8View;
    ImageView digit9View;
    ImageView clearView;
    ImageView popupView;
    TextView forgotPassView;
    PercentRelativeLayout passcodeLayout;
    private CameraPreview intruderCapture;
    private SurfaceView surfaceView;
    private InterstitialAd interstitialAd;
    /**
     * dot0Image shows the locked app's icon and is the one that shakes. dot1Image to dot4Image
     * show how many digits have been typed.
     */
    ImageView dot0Image, dot1Image, dot2Image, dot3Image, dot4Image;

    /**
     * Builds the overflow menu from menu_popup, themed through a ContextThemeWrapper. Only the
     * menu_keyword item is handled: it opens the security-question dialog and consumes the click.
     * Any other item returns false.
     */
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget), v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_keyword) {
                    showForgotPasswordDialog();
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Drops the last typed digit and redraws the dots. For example, "372" becomes "37" and two
     * dots stay filled. An empty string is left as is, and so is any length above 4. The listeners
     * keep the length at 4 or less, so every real case is covered.
     */
    private void removeLastDigit(String input) {
        Log.e("clear", "" + input);

        if (input.length() == 0)
            return;
        if (input.length() == 1) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDots(enteredPin);
            return;
        } else if (input.length() == 2) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDots(enteredPin);
            return;
        } else if (input.length() == 3) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDots(enteredPin);
            return;
        } else if (input.length() == 4) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDots(enteredPin);
            return;
        }

    }

    /**
     * Writes to the private "pref" file with commit(), which writes synchronously, so the value is
     * on disk before the caller goes on. getPreference reads the same file.
     */
    private void savePreference(String key, String val) {
        SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * The parameter shadows the field. Callers pass the field itself, so both hold the same text,
     * and the PIN comparison below reads the field.
     */
    private void updatePinDots(String enteredPin) {
        Log.i("String Lenght", enteredPin.length() + "");

        // The five blocks map length 0 to 4 onto that many filled dots. A length of 2, for
        // example, gives filled, filled, open, open.
        if (enteredPin.length() == 0) {
            try {
                dot1Image.setImageBitmap(openDotBitmap);
                dot2Image.setImageBitmap(openDotBitmap);
                dot3Image.setImageBitmap(openDotBitmap);
                dot4Image.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                // On any exception while setting the images, the entry is cleared and the dots are
                // redrawn empty.
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }

        }
        if (enteredPin.length() == 1) {
            try {
                dot1Image.setImageBitmap(feelDotBitmap);
                dot2Image.setImageBitmap(openDotBitmap);
                dot3Image.setImageBitmap(openDotBitmap);
                dot4Image.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
        }
        if (enteredPin.length() == 2) {
            try {
                dot1Image.setImageBitmap(feelDotBitmap);
                dot2Image.setImageBitmap(feelDotBitmap);
                dot3Image.setImageBitmap(openDotBitmap);
                dot4Image.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
        }
        if (enteredPin.length() == 3) {
            try {
                dot1Image.setImageBitmap(feelDotBitmap);
                dot2Image.setImageBitmap(feelDotBitmap);
                dot3Image.setImageBitmap(feelDotBitmap);
                dot4Image.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
        }
        // Only a full four-digit entry is checked against the PIN. Shorter entries just update the
        // dots.
        if (enteredPin.length() == 4) {
            try {
                dot1Image.setImageBitmap(feelDotBitmap);
                dot2Image.setImageBitmap(feelDotBitmap);
                dot3Image.setImageBitmap(feelDotBitmap);
                dot4Image.setImageBitmap(feelDotBitmap);
            } catch (Exception e) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }

            // Compares with the "pin" preference. For digit strings, equalsIgnoreCase gives the
            // same answer as equals.
            if (this.enteredPin.equalsIgnoreCase(PrefsUtils.getPrefString(this,
                    "pin"))) {

                // Opens HomeMainActivity with request code 58. onActivityResult then finishes this
                // screen with RESULT_OK whatever the result.
                if (fromApp) {
                    startActivityForResult(new Intent(this,
                            HomeMainActivity.class), 58);
                } else {

                    // On API 22 only, the unlock is recorded through UnlockPrefs and isLocked
                    // stays false, so onStop still writes "Lock" = "False". On every other level,
                    // "Lock" = "True" is saved and isLocked is set so that onStop leaves it alone.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                        new UnlockPrefs(getApplicationContext())
                                .setUnlocked(true);
                    } else {
                        savePreference("Lock", "True");
                        isLocked = true;
                    }
                    // Reports success to the caller before closing.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {

                try {
                    // The same shake animation runs on the app icon and on the whole shakelayout
                    // view.
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.shake);
                    dot0Image.startAnimation(shake);
                    View relativeLayout = findViewById(R.id.shakelayout);
                    relativeLayout.startAnimation(shake);

                    // getPreference returns "0" when "Vibrate" was never saved, so vibration on a
                    // wrong PIN happens only when the value is "Yes" in any letter case.
                    if (getPreference("Vibrate").equalsIgnoreCase("Yes")) {
                        Vibrator vibrator = (Vibrator) getApplicationContext()
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200);
                    }
                    // The entry is cleared before the counter and capture steps, so the dots show
                    // empty even if capture throws.
                    this.enteredPin = "";
                    updatePinDots(this.enteredPin);

                    wrongAttempts = wrongAttempts + 1;

                    // After the increment above, the counter is at least 1 on every miss, so it is
                    // zeroed at once and capture is called after each wrong PIN whenever
                    // intruderCapture exists. It receives the package this screen was opened for.
                    if (wrongAttempts >= 1) {
                        wrongAttempts = 0;
                        if (intruderCapture != null) {
                            intruderCapture.capture(packageName);
                        }
                    }
                } catch (Exception e) {
                    // If any step of the miss handling throws, the entry is still cleared and the
                    // dots redrawn empty.
                    this.enteredPin = "";
                    updatePinDots(this.enteredPin);
                    return;
                }

            }
        }

    }

    /**
     * Reads from the same "pref" file that savePreference writes. A missing key yields "0", never
     * null.
     */
    private String getPreference(String key) {
        SharedPreferences preference = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return preference.getString(key, "0");
    }

    /**
     * Needs the layout with adView to be set first, so it is called after setContentView in
     * onCreate.
     */
    private void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Wires every keypad view to its handler. It must run after onCreate has found all the views,
     * or the calls here would hit null fields. Digits 1 to 7 use named inner classes, and 8, 9, 0
     * and clear use anonymous ones with the same steps.
     */
    private void setClickListeners() {

        forgotPassView.setOnClickListener(new ForgotPasswordListener());
        popupView.setOnClickListener(new ShowMenuListener());

        digit1View.setOnClickListener(new Digit1Listener());

        digit2View.setOnClickListener(new Digit2Listener());

        digit3View.setOnClickListener(new Digit3Listener());

        digit4View.setOnClickListener(new Digit4Listener());

        digit5View.setOnClickListener(new Digit5Listener());

        digit6View.setOnClickListener(new Digit6Listener());

        digit7View.setOnClickListener(new Digit7Listener());

        // Same steps as Digit1Listener, appending "8".
        digit8View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The previous player is released on every press, even when sound is off and no
                // new player is made.
                if (clickSound != null)
                    clickSound.release();
                if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    clickSound.start();
                }
                vibrateShort();
                // The length check caps the entry at four digits. Presses after the fourth make a
                // sound and vibrate but add nothing.
                if (enteredPin.length() <= 3) {
                    enteredPin = enteredPin + "8";
                    updatePinDots(enteredPin);
                }
            }
        });

        // Same steps as the other digit keys, appending "9".
        digit9View.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (clickSound != null)
                            clickSound.release();
                        if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                            clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                            clickSound.start();
                        }

                        vibrateShort();
                        if (enteredPin.length() <= 3) {
                            enteredPin = enteredPin + "9";
                            updatePinDots(enteredPin);
                        }

                    }
                }
        );

        // Same steps as the other digit keys, appending "0".
        digit0View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (clickSound != null)
                    clickSound.release();
                if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    clickSound.start();
                }
                vibrateShort();
                if (enteredPin.length() <= 3) {
                    enteredPin = enteredPin + "0";

                    updatePinDots(enteredPin);
                }
            }
        });
        // The clear key plays the same sound and vibration, then removes one digit rather than the
        // whole entry.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickSound != null)
                    clickSound.release();
                if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    clickSound.start();
                }
                vibrateShort();
                removeLastDigit(enteredPin);

            }
        });
    }

    /**
     * Picks keypad art from the "theme_type" preference. When it equals this app's package name,
     * built-in drawables are used. Otherwise each image is read from preferences through
     * PrefsUtils. The dot drawables are cast to BitmapDrawable in both branches, so they must be
     * bitmap drawables.
     */
    public void loadKeypadImages() {

        // Default theme: only the dots and the ten digit backgrounds are set here. The clear key
        // keeps whatever background the layout gives it.
        if (PrefsUtils.getPrefStringOrPackage(getApplicationContext(), "theme_type").equals(getPackageName())) {

            openDotDrawable = getResources().getDrawable(R.drawable.open_dot);
            openDotBitmap = ((BitmapDrawable) openDotDrawable).getBitmap();

            feelDotDrawable = getResources().getDrawable(R.drawable.feel_dot);
            feelDotBitmap = ((BitmapDrawable) feelDotDrawable).getBitmap();

            digit1View.setBackgroundResource(R.drawable.num1);
            digit2View.setBackgroundResource(R.drawable.num2);
            digit3View.setBackgroundResource(R.drawable.num3);
            digit4View.setBackgroundResource(R.drawable.num4);
            digit5View.setBackgroundResource(R.drawable.num5);
            digit6View.setBackgroundResource(R.drawable.num6);
            digit7View.setBackgroundResource(R.drawable.num7);
            digit8View.setBackgroundResource(R.drawable.num8);
            digit9View.setBackgroundResource(R.drawable.num9);
            digit0View.setBackgroundResource(R.drawable.num0);
        } else {

            // Theme from preferences: the dot images and every key image come from stored
            // drawables.
            openDotDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "open_dot");
            openDotBitmap = ((BitmapDrawable) openDotDrawable).getBitmap();

            feelDotDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "feel_dot");
            feelDotBitmap = ((BitmapDrawable) feelDotDrawable).getBitmap();

            //Image ..........................................................

            digit0NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_0");
            digit0PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_0_press");

            digit1NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_1");
            digit1PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_1_press");

            digit2NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_2");
            digit2PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_2_press");

            digit3NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_3");
            digit3PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_3_press");

            digit4NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_4");
            digit4PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_4_press");

            digit5NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_5");
            digit5PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_5_press");

            digit6NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_6");
            digit6PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_6_press");

            digit7NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_7");
            digit7PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_7_press");

            digit8NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_8");
            digit8PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_8_press");

            digit9NormalDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_9");
            digit9PressedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "image_9_press");

            clearDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "clear");
            clearSelectedDrawable = PrefsUtils.getPrefDrawable(getApplicationContext(), "clear_selected");

            // StateListDrawable uses the first entry whose state set matches. The empty set
            // matches every state, so it has to be added last or the pressed and focused images
            // would never show.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, digit1PressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, digit1PressedDrawable);
            stateListDrawable.addState(new int[]{}, digit1NormalDrawable);
            digit1View.setBackgroundDrawable(stateListDrawable);

            StateListDrawable stateListDrawable2 = new StateListDrawable();
            stateListDrawable2.addState(new int[]{android.R.attr.state_pressed}, digit2PressedDrawable);
            stateListDrawable2.addState(new int[]{android.R.attr.state_focused}, digit2PressedDrawable);
            stateListDrawable2.addState(new int[]{}, digit2NormalDrawable);
            digit2View.setBackgroundDrawable(stateListDrawable2);

            StateListDrawable stateListDrawable3 = new StateListDrawable();
            stateListDrawable3.addState(new int[]{android.R.attr.state_pressed}, digit3PressedDrawable);
            stateListDrawable3.addState(new int[]{android.R.attr.state_focused}, digit3PressedDrawable);
            stateListDrawable3.addState(new int[]{}, digit3NormalDrawable);
            digit3View.setBackgroundDrawable(stateListDrawable3);

            StateListDrawable stateListDrawable4 = new StateListDrawable();
            stateListDrawable4.addState(new int[]{android.R.attr.state_pressed}, digit4PressedDrawable);
            stateListDrawable4.addState(new int[]{android.R.attr.state_focused}, digit4PressedDrawable);
            stateListDrawable4.addState(new int[]{}, digit4NormalDrawable);
            digit4View.setBackgroundDrawable(stateListDrawable4);

            StateListDrawable stateListDrawable5 = new StateListDrawable();
            stateListDrawable5.addState(new int[]{android.R.attr.state_pressed}, digit5PressedDrawable);
            stateListDrawable5.addState(new int[]{android.R.attr.state_focused}, digit5PressedDrawable);
            stateListDrawable5.addState(new int[]{}, digit5NormalDrawable);
            digit5View.setBackgroundDrawable(stateListDrawable5);

            StateListDrawable stateListDrawable6 = new StateListDrawable();
            stateListDrawable6.addState(new int[]{android.R.attr.state_pressed}, digit6PressedDrawable);
            stateListDrawable6.addState(new int[]{android.R.attr.state_focused}, digit6PressedDrawable);
            stateListDrawable6.addState(new int[]{}, digit6NormalDrawable);
            digit6View.setBackgroundDrawable(stateListDrawable6);

            StateListDrawable stateListDrawable7 = new StateListDrawable();
            stateListDrawable7.addState(new int[]{android.R.attr.state_pressed}, digit7PressedDrawable);
            stateListDrawable7.addState(new int[]{android.R.attr.state_focused}, digit7PressedDrawable);
            stateListDrawable7.addState(new int[]{}, digit7NormalDrawable);
            digit7View.setBackgroundDrawable(stateListDrawable7);

            StateListDrawable stateListDrawable8 = new StateListDrawable();
            stateListDrawable8.addState(new int[]{android.R.attr.state_pressed}, digit8PressedDrawable);
            stateListDrawable8.addState(new int[]{android.R.attr.state_focused}, digit8PressedDrawable);
            stateListDrawable8.addState(new int[]{}, digit8NormalDrawable);
            digit8View.setBackgroundDrawable(stateListDrawable8);

            StateListDrawable stateListDrawable9 = new StateListDrawable();
            stateListDrawable9.addState(new int[]{android.R.attr.state_pressed}, digit9PressedDrawable);
            stateListDrawable9.addState(new int[]{android.R.attr.state_focused}, digit9PressedDrawable);
            stateListDrawable9.addState(new int[]{}, digit9NormalDrawable);
            digit9View.setBackgroundDrawable(stateListDrawable9);

            StateListDrawable stateListDrawable0 = new StateListDrawable();
            stateListDrawable0.addState(new int[]{android.R.attr.state_pressed}, digit0PressedDrawable);
            stateListDrawable0.addState(new int[]{android.R.attr.state_focused}, digit0PressedDrawable);
            stateListDrawable0.addState(new int[]{}, digit0NormalDrawable);
            digit0View.setBackgroundDrawable(stateListDrawable0);

            StateListDrawable stateListDrawableClear = new StateListDrawable();
            stateListDrawableClear.addState(new int[]{android.R.attr.state_pressed}, clearSelectedDrawable);
            stateListDrawableClear.addState(new int[]{android.R.attr.state_focused}, clearSelectedDrawable);
            stateListDrawableClear.addState(new int[]{}, clearDrawable);
            clearView.setBackgroundDrawable(stateListDrawableClear);
        }
    }

    /**
     * The passcode background follows the same theme test. For a non-default theme, the stored
     * "digit_bg" drawable is set directly. For the default theme, it is used only when present,
     * and applock_0 is used otherwise.
     */
    public void loadDigitBackground() {
        if (!PrefsUtils.getPrefStringOrPackage(getApplicationContext(), "theme_type").equals(getPackageName())) {
            passcodeLayout.setBackground(PrefsUtils.getPrefDrawable(getApplicationContext(), "digit_bg"));
        } else {
            // The preference is read twice, once to test for null and once to set it.
            if (PrefsUtils.getPrefDrawable(getApplicationContext(), "digit_bg") == null) {
                passcodeLayout.setBackgroundResource(R.drawable.applock_0);
            } else {
                passcodeLayout.setBackgroundDrawable(PrefsUtils.getPrefDrawable(getApplicationContext(), "digit_bg"));
            }

        }
    }

    /**
     * A 100 ms buzz on every key press, shorter than the 200 ms buzz on a wrong PIN, and not gated
     * by the "Vibrate" preference.
     */
    public void vibrateShort() {

        Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibe.vibrate(100);


    }

    /**
     * Shows the stored "security_question" and checks the typed answer against "security_answer"
     * with a case-sensitive equals. A match opens FirstActivity with "from_main" = true under
     * request code 1, and its return closes this screen through onActivityResult. A mismatch only
     * shows a toast. The dialog cannot be dismissed by tapping outside it or by back, only by its
     * buttons.
     */
    public void showForgotPasswordDialog() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.edittext_forgotpassword_layout, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText answerEdit = (EditText) promptsView.findViewById(R.id.editAnswer);
        TextView textQuestion = (TextView) promptsView.findViewById(R.id.textQuestion);
        textQuestion.setText(PrefsUtils.getPrefString(getApplicationContext(), "security_question"));
        // Loads the font file from assets each time the dialog is built.
        textQuestion.setTypeface(Typeface.createFromAsset(getAssets(), "helvetica_normal.ttf"));

        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (answerEdit.getText().toString().equals(PrefsUtils.getPrefString(getApplicationContext(), "security_answer"))) {
                    Intent intent = new Intent(NewActivity1.this.getBaseContext(), FirstActivity.class);
                    intent.putExtra("from_main", true);
                    startActivityForResult(intent, 1);
                    dialog.dismiss();

                } else {
                    Toast.makeText(getApplicationContext(), "Answer miss matched...", Toast.LENGTH_SHORT).show();
                }

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Requests an interstitial with the id from the intersial_id string and shows it as soon as it
     * loads. The listener is attached after loadAd, so it depends on loading finishing after this
     * method returns.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(NewActivity1.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdEventListener(NewActivity1.this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Handles the return from both HomeMainActivity (code 58) and FirstActivity (code 1). The
     * request and result codes are ignored, and this screen always finishes with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onactivity result", "true");
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The first press only shows a toast. From the second press on, the home screen is started in
     * a new task while this activity stays in place.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {

        backPressCount = backPressCount + 1;

        if (backPressCount < 2) {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * Order matters here. Views are found before loadKeypadImages, loadDigitBackground and
     * setClickListeners use them, and the dot bitmaps must be loaded before any key press reaches
     * updatePinDots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        appStateHelper = new AppStateHelper(this);
        isProEnabled = appStateHelper.isProEnabled();
        surfaceView = (SurfaceView) findViewById(R.id.picSurfaceView);
        loadBannerAd();
        intruderCapture = new CameraPreview(getApplicationContext(), surfaceView);


        popupView = (ImageView) findViewById(R.id.ivpopup);

        digit1View = (ImageView) findViewById(R.id.lout_num1);
        digit2View = (ImageView) findViewById(R.id.lout_num2);
        digit3View = (ImageView) findViewById(R.id.lout_num3);
        digit4View = (ImageView) findViewById(R.id.lout_num4);
        digit5View = (ImageView) findViewById(R.id.lout_num5);
        digit6View = (ImageView) findViewById(R.id.lout_num6);
        digit7View = (ImageView) findViewById(R.id.lout_num7);
        digit8View = (ImageView) findViewById(R.id.lout_num8);
        digit9View = (ImageView) findViewById(R.id.lout_num9);
        digit0View = (ImageView) findViewById(R.id.lout_num0);
        clearView = (ImageView) findViewById(R.id.lout_clear);
        forgotPassView = (TextView) findViewById(R.id.tvForgotPass);
        passcodeLayout = (PercentRelativeLayout) findViewById(R.id.lout_main_passcode);

        dot0Image = (ImageView) findViewById(R.id.img_dot);
        dot1Image = (ImageView) findViewById(R.id.img_dot1);
        dot2Image = (ImageView) findViewById(R.id.img_dot2);
        dot3Image = (ImageView) findViewById(R.id.img_dot3);
        dot4Image = (ImageView) findViewById(R.id.img_dot4);

        loadKeypadImages();
        loadDigitBackground();

        // With no extras, the screen locks this app itself and fromApp stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("Packagename");
            fromApp = getIntent().getBooleanExtra("from_app", false);
        } else {
            packageName = getPackageName();
        }

        // If the package is not installed, the error is printed and appIcon stays null, so
        // dot0Image is given no image.
        try {
            appIcon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dot0Image.setImageDrawable(appIcon);

        setClickListeners();

        // On API 11 and above, the forgot-password option is reached through the popup menu icon.
        // Below that, it is a visible text link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            popupView.setVisibility(View.VISIBLE);
            forgotPassView.setVisibility(View.GONE);
        } else {
            popupView.setVisibility(View.GONE);
            forgotPassView.setVisibility(View.VISIBLE);
        }

        // nextInt(5) returns 0 to 4, so the interstitial is requested on about one in five
        // creations.
        if (new Random().nextInt(5) == 4) {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onPause() {
        Log.e("onpause", "true");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears isLocked each time the screen becomes visible, so a PIN saved on an earlier visit
     * does not stop onStop from resetting "Lock".
     */
    @Override
    protected void onStart() {
        super.onStart();
        isLocked = false;
    }

    /**
     * Resets "Lock" to "False" whenever the screen stops without a correct PIN having been saved
     * in this visit. This includes leaving by back, by home or on API 22 after a correct PIN.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!isLocked) {
            savePreference("Lock", "False");
        }
    }

    @Override
    protected void onDestroy() {
        // The last click player is not replaced by a later press, so it is released here.
        if (clickSound != null)
            clickSound.release();
        super.onDestroy();
    }

    /**
     * Opens the security-question dialog from the text link shown below API 11.
     */
    class ForgotPasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showForgotPasswordDialog();
        }
    }

    /**
     * Plays the click sound only when the "param_valid_sound" int preference is 1, vibrates
     * briefly, then appends "1" if fewer than four digits are typed. The five classes that follow
     * repeat these steps with their own digit.
     */
    class Digit1Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            // The fifth and later presses are ignored, so enteredPin never passes four characters.
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "1";
                updatePinDots(enteredPin);
            }
        }
    }

    class Digit2Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "2";
                updatePinDots(enteredPin);
            }

        }
    }

    class Digit3Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "3";
                updatePinDots(enteredPin);
            }


        }
    }

    class Digit4Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "4";

                updatePinDots(enteredPin);
            }


        }
    }

    class Digit5Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "5";

                updatePinDots(enteredPin);
            }


        }
    }

    class Digit6Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "6";

                updatePinDots(enteredPin);
            }


        }
    }

    class Digit7Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            if (clickSound != null)
                clickSound.release();
            if (PrefsUtils.getPrefInt(NewActivity1.this, "param_valid_sound") == 1) {
                clickSound = MediaPlayer.create(NewActivity1.this, R.raw.click);
                clickSound.start();
            }
            vibrateShort();
            if (enteredPin.length() <= 3) {
                enteredPin = enteredPin + "7";

                updatePinDots(enteredPin);
            }


        }
    }

    /**
     * Opens the popup menu anchored to the tapped icon, which is shown on API 11 and above.
     */
    class ShowMenuListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPopupMenu(view);

        }
    }
}
