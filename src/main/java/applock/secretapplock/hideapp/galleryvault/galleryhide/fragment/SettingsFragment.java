/*
 * Builds a settings screen whose rows toggle integer flags stored through PrefsUtils, open other
 * screens, or view external pages. onCreateView inflates the layout, binds rows and icons to
 * fields, requests a banner ad, attaches click listeners, then sets each icon from its stored
 * flag; from then on the listeners keep icon and flag in step. The lock and sound rows keep their
 * on state in the row's selected flag, while the three reminder rows read the preference again on
 * each click. The fields hold the views between these steps, so bindViews must run before anything
 * touches them.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.AppIconHideActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChangeEmailActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The activity is passed in through the constructor, and onCreateView takes it from the host, as it
 * must when the system recreates the fragment. Every preference read and write and every launch
 * below uses this stored reference.
 */
@SuppressLint({"ValidFragment"})
public class SettingsFragment extends Fragment{
    // Row views and their icons, filled by bindViews; each stays null until onCreateView has run.
    RelativeLayout cleanupLayout;
    RelativeLayout lockLayout;
    RelativeLayout installAlertLayout;
    RelativeLayout moreLayout;
    RelativeLayout rateLayout;
    RelativeLayout soundLayout;
    ImageView soundIcon;
    RelativeLayout hideAppLayout;
    ImageView hideAppIcon;
    ImageView cleanupIcon;
    ImageView installAlertIcon;
    ImageView appReminderIcon;
    ImageView lockIcon;
    RelativeLayout appReminderLayout;
    RelativeLayout changeEmailLayout;
    Activity activity;

    @SuppressLint({"ValidFragment"})
    public SettingsFragment(Activity activity) {
        this.activity = activity;
    }

    // No-argument constructor the framework uses when it recreates the fragment; activity stays
    // null until onCreateView assigns it.
    public SettingsFragment() {
    }

    // Shows the banner only once an ad has loaded, so without a network, or on a failed load,
    // the banner takes no space in the layout.
    private void loadAd(View view) {
        final AdView adView = (AdView) view.findViewById(R.id.adView);
        // Connectivity is checked against the host from getActivity(), so the fragment must
        // already be attached when this runs.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The listener is registered before the request is sent so that either outcome reaches
            // it.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }
            });
            adView.loadAd(adRequest);
            // Returning here skips the hide below and leaves visibility to the listener once the
            // load finishes.
            return;
        }
        adView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        this.activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_setting, viewContainer, false);
        // Order matters: bindViews fills the fields that setClickListeners and the icon setup
        // below dereference; running them first would throw NullPointerException.
        bindViews(view);
        loadAd(view);
        setClickListeners();
        // Any stored value other than 0 counts as locked, and the row is marked selected so
        // LockToggleListener's first click turns it off; in the 0 case the freshly inflated row is
        // left unselected.
        if (PrefsUtils.getPrefInt(this.activity, "valid_edapplock") == 0) {
            this.lockIcon.setImageResource(R.drawable.lock_unlock);
        } else {
            this.lockIcon.setImageResource(R.drawable.edapplock);
            this.lockLayout.setSelected(true);
        }
        // Sound uses the reverse test: only exactly 1 counts as on, so 0 or any other value shows
        // sound_off with the row unselected.
        if (PrefsUtils.getPrefInt(this.activity, "param_valid_sound") == 1) {
            this.soundIcon.setImageResource(R.drawable.sound_on);
            this.soundLayout.setSelected(true);
        } else {
            this.soundIcon.setImageResource(R.drawable.sound_off);
        }
        // Here 0 shows sound_on and nonzero shows sound_off, the same pairing
        // AppReminderToggleListener writes: it stores 0 next to sound_on and 1 next to sound_off.
        if (PrefsUtils.getPrefInt(this.activity, "new_app_reminder") == 0) {
            this.appReminderIcon.setImageResource(R.drawable.sound_on);
        } else {
            this.appReminderIcon.setImageResource(R.drawable.sound_off);
        }
        // Install alert uses the opposite pairing: 0 shows sound_off and nonzero shows sound_on,
        // matching what InstallAlertToggleListener writes.
        if (PrefsUtils.getPrefInt(this.activity, "app_install_alert") == 0) {
            this.installAlertIcon.setImageResource(R.drawable.sound_off);
        } else {
            this.installAlertIcon.setImageResource(R.drawable.sound_on);
        }
        // Cleanup follows the app reminder pairing, with 0 shown as sound_on.
        if (PrefsUtils.getPrefInt(this.activity, "cleanup_reminder") == 0) {
            this.cleanupIcon.setImageResource(R.drawable.sound_on);
        } else {
            this.cleanupIcon.setImageResource(R.drawable.sound_off);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Each row gets its own listener instance; the hide-app row launches through the stored
    // activity, while the other launchers call the fragment's own startActivity.
    public void setClickListeners() {
        this.changeEmailLayout.setOnClickListener(new ChangeEmailListener());
        this.cleanupLayout.setOnClickListener(new CleanupToggleListener());
        this.installAlertLayout.setOnClickListener(new InstallAlertToggleListener());
        this.appReminderLayout.setOnClickListener(new AppReminderToggleListener());
        this.lockLayout.setOnClickListener(new LockToggleListener());
        this.soundLayout.setOnClickListener(new SoundToggleListener());
        this.rateLayout.setOnClickListener(new RateAppListener());
        this.moreLayout.setOnClickListener(new MoreAppsListener());
        this.hideAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsFragment.this.activity.startActivity(new Intent(SettingsFragment.this.activity, AppIconHideActivity.class));
            }
        });
    }

    // Looks up each row and icon by id and casts it; an id absent from the layout leaves a field
    // null, which fails later when a listener or icon is set on it.
    public void bindViews(View view) {
        this.lockLayout = (RelativeLayout) view.findViewById(R.id.lout_edapplock);
        this.soundLayout = (RelativeLayout) view.findViewById(R.id.lout_sound);
        this.rateLayout = (RelativeLayout) view.findViewById(R.id.lout_rate);
        this.moreLayout = (RelativeLayout) view.findViewById(R.id.lout_more);
        this.appReminderLayout = (RelativeLayout) view.findViewById(R.id.lout_AppRminder);
        this.installAlertLayout = (RelativeLayout) view.findViewById(R.id.lout_installalert);
        this.cleanupLayout = (RelativeLayout) view.findViewById(R.id.lout_cleanup);
        this.hideAppLayout = (RelativeLayout) view.findViewById(R.id.hideapp);
        this.changeEmailLayout = (RelativeLayout) view.findViewById(R.id.lout_changeemail);
        this.lockIcon = (ImageView) view.findViewById(R.id.ivlockunlock);
        this.soundIcon = (ImageView) view.findViewById(R.id.sound);
        this.hideAppIcon = (ImageView) view.findViewById(R.id.hideappbtn);
        this.appReminderIcon = (ImageView) view.findViewById(R.id.ivappRminder);
        this.installAlertIcon = (ImageView) view.findViewById(R.id.ivInstallAlert);
        this.cleanupIcon = (ImageView) view.findViewById(R.id.ivCleanup);
        // The substring test below runs over the joined text, so a match in either the
        // manufacturer or the model hides the row.
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        Log.e("model no", "" + deviceModel);
        // The app icon hiding option is not offered on Samsung devices
        if (deviceModel.contains("samsung")) {
            // GONE rather than INVISIBLE, so the row also gives up its space.
            this.hideAppLayout.setVisibility(View.GONE);
        } else {
            this.hideAppLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // Only forwards to the superclass.
        super.onStart();
    }

    // Non-static inner listener, so it reaches the fragment's startActivity and getString through
    // the enclosing instance.
    class MoreAppsListener implements View.OnClickListener {
        MoreAppsListener() {
        }

        public void onClick(View v) {
            // The target comes from the more_from_us string resource, parsed as a Uri and handed
            // to whichever app handles ACTION_VIEW for it; with no such app, startActivity throws
            // ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.more_from_us))));
        }
    }

    class RateAppListener implements View.OnClickListener {
        RateAppListener() {
        }

        public void onClick(View v) {
            // Builds the store details address from this app's own package name, so it follows
            // whatever package is installed.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + SettingsFragment.this.activity.getPackageName())));
        }
    }

    class SoundToggleListener implements View.OnClickListener {
        SoundToggleListener() {
        }

        public void onClick(View v) {
            int sound;
            // The row's selected state, not the stored preference, decides the new value;
            // onCreateView seeds it so the two agree. Example: row selected, a click clears it,
            // shows sound_off and writes 0.
            if (SettingsFragment.this.soundLayout.isSelected()) {
                SettingsFragment.this.soundLayout.setSelected(false);
                SettingsFragment.this.soundIcon.setImageResource(R.drawable.sound_off);
                sound = 0;
            } else {
                SettingsFragment.this.soundLayout.setSelected(true);
                SettingsFragment.this.soundIcon.setImageResource(R.drawable.sound_on);
                sound = 1;
            }
            PrefsUtils.setPrefInt(SettingsFragment.this.activity, "param_valid_sound", sound);
        }
    }

    class LockToggleListener implements View.OnClickListener {
        LockToggleListener() {
        }

        public void onClick(View v) {
            int lock;
            // Same pattern as sound: selected means locked, and a click flips it and writes 0 or
            // 1. A stored value such as 2 shows locked at start, and the first click writes 0.
            if (SettingsFragment.this.lockLayout.isSelected()) {
                lock = 0;
                SettingsFragment.this.lockLayout.setSelected(false);
                SettingsFragment.this.lockIcon.setImageResource(R.drawable.lock_unlock);
            } else {
                lock = 1;
                SettingsFragment.this.lockLayout.setSelected(true);
                SettingsFragment.this.lockIcon.setImageResource(R.drawable.edapplock);
            }
            PrefsUtils.setPrefInt(SettingsFragment.this.activity, "valid_edapplock", lock);
        }
    }

    class AppReminderToggleListener implements View.OnClickListener {
        AppReminderToggleListener() {
        }

        public void onClick(View v) {
            // Unlike the lock and sound rows, the preference itself decides: only exactly 1
            // becomes 0, and any other value, including 0, becomes 1. The early return keeps the
            // second write from running.
            if (PrefsUtils.getPrefInt(SettingsFragment.this.activity, "new_app_reminder") == 1) {
                PrefsUtils.setPrefInt(SettingsFragment.this.activity, "new_app_reminder", 0);
                SettingsFragment.this.appReminderIcon.setImageResource(R.drawable.sound_on);
                return;
            }
            PrefsUtils.setPrefInt(SettingsFragment.this.activity, "new_app_reminder", 1);
            SettingsFragment.this.appReminderIcon.setImageResource(R.drawable.sound_off);
        }
    }

    class InstallAlertToggleListener implements View.OnClickListener {
        InstallAlertToggleListener() {
        }

        public void onClick(View v) {
            // Same read-then-flip as the reminder row, but with the icon pairing reversed: 1
            // becomes 0 with sound_off, and anything else becomes 1 with sound_on.
            if (PrefsUtils.getPrefInt(SettingsFragment.this.activity, "app_install_alert") == 1) {
                PrefsUtils.setPrefInt(SettingsFragment.this.activity, "app_install_alert", 0);
                SettingsFragment.this.installAlertIcon.setImageResource(R.drawable.sound_off);
                return;
            }
            PrefsUtils.setPrefInt(SettingsFragment.this.activity, "app_install_alert", 1);
            SettingsFragment.this.installAlertIcon.setImageResource(R.drawable.sound_on);
        }
    }

    class CleanupToggleListener implements View.OnClickListener {
        CleanupToggleListener() {
        }

        public void onClick(View v) {
            // Same logic as AppReminderToggleListener, applied to cleanup_reminder, with 0 paired
            // with sound_on.
            if (PrefsUtils.getPrefInt(SettingsFragment.this.activity, "cleanup_reminder") == 1) {
                PrefsUtils.setPrefInt(SettingsFragment.this.activity, "cleanup_reminder", 0);
                SettingsFragment.this.cleanupIcon.setImageResource(R.drawable.sound_on);
                return;
            }
            PrefsUtils.setPrefInt(SettingsFragment.this.activity, "cleanup_reminder", 1);
            SettingsFragment.this.cleanupIcon.setImageResource(R.drawable.sound_off);
        }
    }

    class ChangeEmailListener implements View.OnClickListener {
        ChangeEmailListener() {
        }

        public void onClick(View v) {
            // Uses the fragment's startActivity, so the fragment must be attached when the row is
            // clicked.
            startActivity(new Intent(SettingsFragment.this.activity, ChangeEmailActivity.class));
        }
    }
}
