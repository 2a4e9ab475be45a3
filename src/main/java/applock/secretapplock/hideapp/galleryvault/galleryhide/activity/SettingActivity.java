/*
 * Backs the settings screen: onCreate inflates the layout, binds views in initViews, loads the
 * banner ad, attaches listeners, then sets each toggle row's icon from its stored int preference.
 * Each toggle listener flips one preference through PrefsUtils and swaps its icon. The lock and
 * sound rows keep their current state in the row's View selected flag, while the three reminder
 * and alert rows read the stored value on every click. Other rows open the change-email screen,
 * the icon-hiding screen or a store page, and the toolbar's up arrow closes the screen with
 * RESULT_OK.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class SettingActivity extends AppCompatActivity {
    /**
     * Rows double as click targets. lockLayout and soundLayout also hold their toggle state
     * through setSelected, which their listeners read instead of the preference.
     */
    RelativeLayout appReminderLayout;
    RelativeLayout changeEmailLayout;
    RelativeLayout cleanupLayout;
    RelativeLayout lockLayout;
    RelativeLayout hideAppLayout;
    RelativeLayout installAlertLayout;
    RelativeLayout soundLayout;
    ImageView appReminderIcon;
    ImageView installAlertIcon;
    ImageView cleanupIcon;
    ImageView lockIcon;
    ImageView soundIcon, hideAppIcon;
    RelativeLayout rateLayout;
    RelativeLayout moreLayout;
    RelativeLayout aboutUsLayout;
    Toolbar toolbar;

    /**
     * Stored 1 is shown as sound_on and 0 as sound_off, the same mapping onCreate uses. For
     * example, stored 1 becomes 0 with sound_off on a click.
     */
    class AppInstallAlertListener implements View.OnClickListener {
        public void onClick(View v) {
            // Reads and writes use getPrefInt/setPrefInt, the same accessors onCreate uses for
            // this key.
            if (PrefsUtils.getPrefInt(getApplicationContext(), "app_install_alert") == 1) {
                PrefsUtils.setPrefInt(getApplicationContext(), "app_install_alert", 0);
                installAlertIcon.setImageResource(R.drawable.sound_off);
                return;
            }
            PrefsUtils.setPrefInt(getApplicationContext(), "app_install_alert", 1);
            installAlertIcon.setImageResource(R.drawable.sound_on);
        }
    }

    class ChangeEmailClickListener implements View.OnClickListener {
        public void onClick(View v) {
            startActivity(new Intent(SettingActivity.this, ChangeEmailActivity.class));
        }
    }

    /**
     * The mapping is reversed from the install alert: stored 0 shows sound_on. A click on 0 stores
     * 1 and shows sound_off, matching what onCreate draws for 1.
     */
    class CleanupReminderListener implements View.OnClickListener {
        public void onClick(View v) {
            if (PrefsUtils.getPrefInt(getApplicationContext(), "cleanup_reminder") == 1) {
                PrefsUtils.setPrefInt(getApplicationContext(), "cleanup_reminder", 0);
                cleanupIcon.setImageResource(R.drawable.sound_on);
                return;
            }
            PrefsUtils.setPrefInt(getApplicationContext(), "cleanup_reminder", 1);
            cleanupIcon.setImageResource(R.drawable.sound_off);
        }
    }

    /**
     * The new value is taken from the row's selected flag, not from the preference, so onCreate
     * must set that flag for a stored 1. Selected maps to 1 with the edapplock icon, and
     * unselected maps to 0 with lock_unlock.
     */
    class LockToggleListener implements View.OnClickListener {
        public void onClick(View v) {
            int valid;
            if (lockLayout.isSelected()) {
                lockLayout.setSelected(false);
                lockIcon.setImageResource(R.drawable.lock_unlock);
                valid = 0;
            } else {
                lockLayout.setSelected(true);
                lockIcon.setImageResource(R.drawable.edapplock);
                valid = 1;
            }
            PrefsUtils.setPrefInt(SettingActivity.this, "valid_edapplock", valid);
        }
    }

    class MoreAppsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Uri uri = Uri.parse(getString(R.string.more_from_us));
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myAppLinkToMarket);
        }
    }

    class NavigationBackListener implements View.OnClickListener {
        public void onClick(View v) {
            // RESULT_OK is handed to whichever activity started this screen for a result before
            // the screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 0 is the "on" state, shown as sound_on. AppInstallNotifyReceiver offers its lock dialog only
     * while this key is 0, so a click from 0 stores 1 and turns that offer off.
     */
    class NewAppReminderListener implements View.OnClickListener {
        public void onClick(View v) {
            if (PrefsUtils.getPrefInt(getApplicationContext(), "new_app_reminder") == 1) {
                PrefsUtils.setPrefInt(getApplicationContext(), "new_app_reminder", 0);
                appReminderIcon.setImageResource(R.drawable.sound_on);
                return;
            }
            PrefsUtils.setPrefInt(getApplicationContext(), "new_app_reminder", 1);
            appReminderIcon.setImageResource(R.drawable.sound_off);
        }
    }

    class RateAppClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The store link is built from this app's own package name, so the page opened is
            // always this app's listing.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myAppLinkToMarket);
        }
    }

    /**
     * Works like the lock row. Selected means param_valid_sound 1 with sound_on, and unselected
     * means 0 with sound_off.
     */
    class SoundToggleListener implements View.OnClickListener {
        public void onClick(View v) {
            int valid;
            if (soundLayout.isSelected()) {
                soundLayout.setSelected(false);
                soundIcon.setImageResource(R.drawable.sound_off);
                valid = 0;
            } else {
                soundLayout.setSelected(true);
                soundIcon.setImageResource(R.drawable.sound_on);
                valid = 1;
            }
            PrefsUtils.setPrefInt(SettingActivity.this, "param_valid_sound", valid);
        }
    }

    /**
     * Must run after setContentView, because the AdView is looked up in the inflated layout.
     */
    private void loadAdView() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    /**
     * Has to follow setContentView, since every findViewById here searches the inflated layout.
     * setupListeners and onCreate dereference the fields set here, so both must come after.
     */
    public void initViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setVisibility(View.VISIBLE);
        // The toolbar has to be installed as the action bar before getSupportActionBar() returns it for the calls
        // below.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Setting");
        this.toolbar.setNavigationOnClickListener(new NavigationBackListener());
        this.lockLayout = (RelativeLayout) findViewById(R.id.lout_edapplock);
        this.soundLayout = (RelativeLayout) findViewById(R.id.lout_sound);
        this.rateLayout = (RelativeLayout) findViewById(R.id.lout_rate);
        this.moreLayout = (RelativeLayout) findViewById(R.id.lout_more);
        this.aboutUsLayout = (RelativeLayout) findViewById(R.id.laout_aboutus);
        this.appReminderLayout = (RelativeLayout) findViewById(R.id.lout_AppRminder);
        this.installAlertLayout = (RelativeLayout) findViewById(R.id.lout_installalert);
        this.cleanupLayout = (RelativeLayout) findViewById(R.id.lout_cleanup);
        this.hideAppLayout = (RelativeLayout) findViewById(R.id.hideapp);
        this.changeEmailLayout = (RelativeLayout) findViewById(R.id.lout_changeemail);
        this.lockIcon = (ImageView) findViewById(R.id.ivlockunlock);
        this.soundIcon = (ImageView) findViewById(R.id.sound);
        this.hideAppIcon = (ImageView) findViewById(R.id.hideappbtn);
        this.appReminderIcon = (ImageView) findViewById(R.id.ivappRminder);
        this.installAlertIcon = (ImageView) findViewById(R.id.ivInstallAlert);
        this.cleanupIcon = (ImageView) findViewById(R.id.ivCleanup);
        // Manufacturer and model are joined with a space. A manufacturer string of "samsung"
        // therefore gives a value containing "samsung". The contains check is case-sensitive.
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        Log.e("model no", "" + deviceModel);
        // The hide-app-icon option is not offered on Samsung devices
        if (deviceModel.contains("samsung")) {
            this.hideAppLayout.setVisibility(View.GONE);
        } else {
            this.hideAppLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setupListeners() {
        // Each listener is an inner class, so it reaches the icon and layout fields that initViews
        // filled.
        this.changeEmailLayout.setOnClickListener(new ChangeEmailClickListener());
        this.cleanupLayout.setOnClickListener(new CleanupReminderListener());
        this.installAlertLayout.setOnClickListener(new AppInstallAlertListener());
        this.appReminderLayout.setOnClickListener(new NewAppReminderListener());
        this.lockLayout.setOnClickListener(new LockToggleListener());
        this.soundLayout.setOnClickListener(new SoundToggleListener());
        this.rateLayout.setOnClickListener(new RateAppClickListener());
        this.moreLayout.setOnClickListener(new MoreAppsClickListener());
        this.aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // The row is hidden on the devices matched in initViews, but its listener is still
        // attached.
        this.hideAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AppIconHideActivity.class);
                startActivity(intent);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews before setupListeners and the
        // icon setup below, or the view fields are still null.
        setContentView(R.layout.fragment_setting);
        initViews();
        loadAdView();
        setupListeners();
        // The lock and sound rows get their selected state back with the icon, as their listeners
        // choose the new value from it.
        if (PrefsUtils.getPrefInt(this, "valid_edapplock") == 0) {
            this.lockIcon.setImageResource(R.drawable.lock_unlock);
        } else {
            this.lockIcon.setImageResource(R.drawable.edapplock);
            this.lockLayout.setSelected(true);
        }
        // Unlike the lock key, sound is on only for a stored 1. Any other value, including an
        // unset one, shows sound_off.
        if (PrefsUtils.getPrefInt(this, "param_valid_sound") == 1) {
            this.soundIcon.setImageResource(R.drawable.sound_on);
            this.soundLayout.setSelected(true);
        } else {
            this.soundIcon.setImageResource(R.drawable.sound_off);
        }
        // Reads the same 0-means-on convention NewAppReminderListener writes: 0 shows sound_on.
        if (PrefsUtils.getPrefInt(this, "new_app_reminder") == 0) {
            this.appReminderIcon.setImageResource(R.drawable.sound_on);
        } else {
            this.appReminderIcon.setImageResource(R.drawable.sound_off);
        }
        if (PrefsUtils.getPrefInt(this, "app_install_alert") == 0) {
            this.installAlertIcon.setImageResource(R.drawable.sound_off);
        } else {
            this.installAlertIcon.setImageResource(R.drawable.sound_on);
        }
        // Mirrors CleanupReminderListener: 0 shows sound_on and 1 shows sound_off.
        if (PrefsUtils.getPrefInt(this, "cleanup_reminder") == 0) {
            this.cleanupIcon.setImageResource(R.drawable.sound_on);
        } else {
            this.cleanupIcon.setImageResource(R.drawable.sound_off);
        }
    }

    protected void onStart() {
        super.onStart();
    }
}
