/*
 * Lets the user hide or restore the app's launcher icon by disabling or enabling the component
 * named after the package plus ".FirstActivity". A selected toggle means the icon is visible. The
 * boolean "ishide" in the private "pref" file records the choice, so initViews can restore the
 * toggle on the next visit. Hiding goes through a confirmation dialog whose Yes branch also runs
 * the rate reminder and calls restartPackage for each home-screen package. Showing the icon again
 * happens at once on tap. onCreate inflates the layout and calls initViews, which also checks the
 * phone-state permission.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.RateDialog;

import com.loopj.android.http.RequestParams;

import java.util.List;

public class AppIconHideActivity extends AppCompatActivity {
    ImageView toggleView;
    TextView titleText;
    TextView subtitleText;
    TextView codeText;
    Toolbar toolbar;

    class NavBackListener implements View.OnClickListener {
        NavBackListener() {
        }

        public void onClick(View arg0) {
            finish();
        }
    }

    /**
     * A missing key reads as false, which initViews treats as the icon being shown.
     */
    private Boolean readHideState(String key) {
        return Boolean.valueOf(getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean(key, false));
    }

    /**
     * commit() writes synchronously, so the flag is stored before the component state is changed
     * by the caller.
     */
    private void writeHideState(String key, Boolean hidden) {
        SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, hidden.booleanValue());
        editor.commit();
    }

    private void submitCode(String content) {
        RequestParams param = new RequestParams();
        param.put("email", PrefsUtils.getPrefString(getApplicationContext(), "valid_email"));
        param.put("code", content);
    }

    /**
     * Tap handler for the toggle. When the toggle is selected (icon visible), the tap asks for
     * confirmation before hiding. When it is unselected, the tap restores the icon without asking.
     */
    class HideToggleListener implements View.OnClickListener {

        class HideConfirmListener implements DialogInterface.OnClickListener {
            HideConfirmListener() {
            }

            /**
             * The negative button dismisses with no change. The positive button switches the
             * toggle to the hidden look, stores ishide=true and disables the launcher entry. Any
             * other button value does nothing.
             */
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        RateDialog rateDialog = new RateDialog(AppIconHideActivity.this);
                        rateDialog.checkRateReminder();
                        AppIconHideActivity.this.toggleView.setSelected(false);
                        AppIconHideActivity.this.submitCode("*#123456#*");
                        AppIconHideActivity.this.toggleView.setImageResource(R.drawable.sound_on);
                        AppIconHideActivity.this.writeHideState("ishide", Boolean.valueOf(true));
                        PackageManager pm = AppIconHideActivity.this.getPackageManager();
                        // Disabling the launcher entry removes the icon; DONT_KILL_APP asks the
                        // system not to kill this app.
                        pm.setComponentEnabledSetting(new ComponentName(AppIconHideActivity.this.getPackageName(), AppIconHideActivity.this.getPackageName() + ".FirstActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        // Drops any default-activity choices recorded for this package.
                        pm.clearPackagePreferredActivities(AppIconHideActivity.this.getPackageName());
                        ActivityManager mActivityManager = (ActivityManager) AppIconHideActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                        PackageManager localPackageManager = AppIconHideActivity.this.getPackageManager();
                        // Builds the MAIN/HOME intent so the query below returns every installed
                        // home-screen activity.
                        Intent mIntent = new Intent("android.intent.action.MAIN", null);
                        mIntent.addCategory("android.intent.category.HOME");
                        List<ResolveInfo> mRetList = localPackageManager.queryIntentActivities(mIntent, 0);
                        // restartPackage is called with each home-screen package in turn; the
                        // first exception is printed and returns, so launchers later in the list
                        // are skipped.
                        for (int i = 0; i < mRetList.size(); i++) {
                            try {
                                mActivityManager.restartPackage(mRetList.get(i).activityInfo.packageName);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        }

        HideToggleListener() {
        }

        public void onClick(View v) {
            if (AppIconHideActivity.this.toggleView.isSelected()) {
                DialogInterface.OnClickListener hideConfirmListener = new HideConfirmListener();
                // Both buttons share one listener, which tells them apart by the which value.
                new AlertDialog.Builder(AppIconHideActivity.this).setMessage("This will hide " + AppIconHideActivity.this.getResources().getString(R.string.app_name) + " icon from launcher screen. And you can start app by dialing *#123456#*  from dial pad. Are you sure you want to hide app icon?").setPositiveButton("Yes", hideConfirmListener).setNegativeButton("No", hideConfirmListener).show();

                return;
            }
            // Restore path: mark the toggle as visible, store ishide=false, then re-enable the
            // launcher entry.
            AppIconHideActivity.this.toggleView.setSelected(true);
            AppIconHideActivity.this.toggleView.setImageResource(R.drawable.sound_off);
            AppIconHideActivity.this.writeHideState("ishide", Boolean.valueOf(false));
            // Enabling the launcher entry again brings the icon back.
            AppIconHideActivity.this.getPackageManager().setComponentEnabledSetting(new ComponentName(AppIconHideActivity.this.getPackageName(), AppIconHideActivity.this.getPackageName() + ".FirstActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Hide " + getResources().getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(new NavBackListener());

        titleText = (TextView) findViewById(R.id.tvTitle);
        subtitleText = (TextView) findViewById(R.id.tvTitle1);
        codeText = (TextView) findViewById(R.id.tvCodeText);
        toggleView = (ImageView) findViewById(R.id.ivSwitch);
        titleText.setText(getResources().getString(R.string.app_name));
        subtitleText.setText(getResources().getString(R.string.app_name) + " icon hide from home");
        codeText.setText("Enter the pincode in your dialpad then tap call button to open " + getResources().getString(R.string.app_name));
        // The permission request is made here; its boolean result is not used, and the toggle is
        // set up either way.
        checkReadPhoneStatePermission();
        // ishide=true gives the unselected toggle with sound_on, otherwise the selected toggle
        // with sound_off. These match the states the tap handler sets in each branch.
        if (readHideState("ishide").booleanValue()) {
            toggleView.setSelected(false);
            toggleView.setImageResource(R.drawable.sound_on);
        } else {
            toggleView.setSelected(true);
            toggleView.setImageResource(R.drawable.sound_off);
        }
        toggleView.setOnClickListener(new HideToggleListener());
    }
    public boolean checkReadPhoneStatePermission() {
        // Below API 23, true is returned without asking. On newer versions a missing grant starts
        // a request with request code 1 and returns false before the user answers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard", "Permission is granted");
            return true;
        } else {

            Log.v("sdcard", "Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
            return false;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hideapp);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
