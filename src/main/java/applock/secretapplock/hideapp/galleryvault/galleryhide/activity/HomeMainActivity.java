/*
 * Main tabbed screen with five fragment tabs in a SpaceTabLayout, and the place where background
 * work is started and stopped. onCreate posts a startup task 2 seconds ahead, builds the tabs,
 * loads an interstitial ad that is shown as soon as it loads, and registers a package-change
 * receiver that onDestroy unregisters. onStart starts AppService1 every time, and on the first run
 * only it also starts ScreenOnOffService and schedules daily reminders. The static alarmIntent
 * links startAlarm and stopAlarm: onDestroy sets a repeating alarm that starts AppService1 every
 * 500 ms, and onResume cancels it. Permission requests form a chain: the overlay permission first,
 * then camera and storage, each step after a 2 second delay.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.NotificationDisplayClass;
import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppInstallNotifyReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.AppService1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.CleanNotificationREceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.onNotificationReceiver;
import applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service.ScreenOnOffService;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AdEventListener;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.AppListFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.ExtraFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.HideVideoFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.PhotoLockFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.SettingsFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import eu.long1.spacetablayout.SpaceTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeMainActivity extends AppCompatActivity {
    /**
     * Holds the PendingIntent of the repeating alarm so stopAlarm can cancel the one startAlarm
     * set; null when none is known.
     */
    public static PendingIntent alarmIntent;

    @SuppressLint("NewApi")
    public static void startAlarm(Context context) {
        try
        {
            // Below KitKat nothing is scheduled.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {

                // Request code 0 and the same target Intent let stopAlarm's FLAG_NO_CREATE lookup
                // resolve to this same PendingIntent.
                alarmIntent = PendingIntent.getService(context, 0,
                        new Intent(context,AppService1.class), 0);

                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // The Calendar only supplies the current time, so the first trigger is due at
                // once.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());

                // Repeating alarms are inexact from KitKat on, so the system may deliver them
                // later or batched.
                int interval = 500; // 1/2 seconds

                manager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                        interval, alarmIntent);

            }
        }
        catch(Exception e){}
    }


    @SuppressLint("NewApi")
    private boolean addIfPermissionMissing(List<String> list, String permission) {
        // Any result other than PERMISSION_GRANTED means the permission is missing.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posted from onCreate with a 2 second delay, so it runs after the tabs, ad and receiver are
     * set up.
     */
    class StartupTaskRunnable implements Runnable {
        public void run() {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                HomeMainActivity.this.checkOverlayPermission();
            }
            // Stores the package name under the "app_name" key.
            PrefsUtils.setPrefString(getApplicationContext(), "app_name", getApplicationContext().getPackageName());
            if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
                Log.e("model no", "" + deviceModel);
                // Only on Sony devices, this opens the usage access settings when the app does not
                // have that access yet, since the check returns true on MODE_ALLOWED (0).
                if (deviceModel.toLowerCase().contains("Sony".toLowerCase()) && !hasUsageStatsAccess(getApplicationContext())) {
                    HomeMainActivity.this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                }
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static boolean hasUsageStatsAccess(Context context) {
        // Any mode other than MODE_ALLOWED counts as no access.
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Any exception is swallowed, leaving alarmIntent as it was.
     */
    public static void stopAlarm(Context context){
        try
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                // After the process was restarted the field is unset; the alarm's intent is found again.
                if (alarmIntent == null) {
                    alarmIntent = PendingIntent.getService(context, 0, new Intent(context, AppService1.class), PendingIntent.FLAG_NO_CREATE);
                }
                if (alarmIntent != null) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(alarmIntent);
                    alarmIntent = null;
                }
            }
        }
        catch(Exception e){}
    }

    SpaceTabLayout spaceTabLayout;
    class PermissionRequestRunnable implements Runnable {
        public void run() {
            HomeMainActivity.this.requestAppPermissions();
        }
    }

    private void setupTabs() {
        List<Fragment> fragments = new ArrayList();
        fragments.add(new HideVideoFragment(this));
        fragments.add(new PhotoLockFragment(this));
        fragments.add(new AppListFragment());
        fragments.add(new ExtraFragment());
        fragments.add(new SettingsFragment(this));
        CoordinatorLayout outerRl = (CoordinatorLayout) findViewById(R.id.loutMain);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.spaceTabLayout = (SpaceTabLayout) findViewById(R.id.spaceTabLayout);
        this.spaceTabLayout.initialize(viewPager, getSupportFragmentManager(), fragments);
        this.spaceTabLayout.setTabOneOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        this.spaceTabLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        if (getIntent().getExtras() != null) {
            startActivity(new Intent(this, NotificationDisplayClass.class));
        }
    }


    /**
     * The counter is never reset here, so any second press exits, however much later it comes.
     */
    public void onBackPressed() {
        this.backPressCount++;
        if (this.backPressCount >= 2) {
            finish();
        } else if (this.backPressCount < 2) {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Requests whichever of camera and storage permission is missing under request code 124;
     * returns without a request when both are granted. Both branches after the first check send
     * the same array, so the collected labels do not change what is asked.
     */
    private void requestAppPermissions() {
        List<String> permissionsNeeded = new ArrayList();
        List<String> permissionsList = new ArrayList();
        if (!this.addIfPermissionMissing(permissionsList, "android.permission.CAMERA")) {
            permissionsNeeded.add("Camera");
        }
        if (!this.addIfPermissionMissing(permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            permissionsNeeded.add("write storage");
        }
        if (permissionsList.size() <= 0) {
            return;
        }
        if (permissionsNeeded.size() > 0) {
            for (int i = 0; i < 1; i++) {

                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            }
            return;
        }
        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
    }
    @SuppressLint({"NewApi", "InlinedApi"})
    public void checkOverlayPermission() {
        if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 1234);
                return;
            }
            if (VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            new Handler().postDelayed(new HomeMainActivity.PermissionRequestRunnable(), 2000);
        } else if (VERSION.SDK_INT < Build.VERSION_CODES.M) {
        } else {
            new Handler().postDelayed(new HomeMainActivity.OverlayPermissionRunnable(), 2000);
        }
    }

    /**
     * Registered on the activity context in onCreate and unregistered in onDestroy; it lives only
     * as long as this activity.
     */
    AppInstallNotifyReceiver appInstallReceiver;

    public void registerInstallReceiver() {
        // Kept in a field so onDestroy can unregister the same instance.
        appInstallReceiver = new AppInstallNotifyReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addAction("android.intent.action.PACKAGE_RESTARTED");
        filter.addAction("android.intent.action.PACKAGE_VERIFIED");
        filter.addAction("android.intent.action.PACKAGE_INSTALL");
        filter.addAction("android.intent.action.PACKAGE_FIRST_LAUNCH");
        filter.addAction("android.intent.action.DELETE");
        filter.addAction("android.intent.action.VIEW");
        // Package broadcasts carry "package:" data URIs, so the filter matches them only with this
        // scheme added.
        filter.addDataScheme("package");
        registerReceiver(appInstallReceiver, filter);
    }


    /**
     * Sends the cleanup reminder and the theme reminder once a day, the first a day from now.
     * Each PendingIntent has its own request code.
     */
    public void scheduleReminders() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first delivery of both reminders is due 24 hours after scheduling.
        long firstTime = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 1, new Intent(this, CleanNotificationREceiver.class), 0));
        manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 2, new Intent(this, onNotificationReceiver.class), 0));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    int backPressCount = 0;
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        // The startup task runs 2 seconds after creation, not inside onCreate.
        new Handler().postDelayed(new HomeMainActivity.StartupTaskRunnable(), 2000);
        setupTabs();
        setupInterstitialAd();
        registerInstallReceiver();
    }

    class OverlayPermissionRunnable implements Runnable {
        public void run() {
            HomeMainActivity.this.requestAppPermissions();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the overlay screen with the permission now granted leads on to the
        // camera and storage request, after 2 seconds.
        if (requestCode == 1234 && VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) && VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HomeMainActivity.this.requestAppPermissions();
                }
            }, 2000);
        }
        // Success on request code 1 is passed on and closes this screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @SuppressLint({"NewApi"})
    protected void onStart() {
        super.onStart();
        // Started on every onStart; later calls reach the already running service rather than
        // creating a second one.
        startService(new Intent(this, AppService1.class));
        // A stored value of 0 means first start: the flag is set to 1, the screen service starts
        // and the reminders are scheduled once. Later starts skip these.
        if (PrefsUtils.getPrefInt(getApplicationContext(), "is_service_firsttime") == 0) {

            PrefsUtils.setPrefInt(this, "is_service_firsttime", 1);
            startService(new Intent(this, ScreenOnOffService.class));
            scheduleReminders();
        }

    }


    @SuppressLint({"NewApi"})
    protected void onDestroy() {
        try {
                // When this screen is destroyed, AppService1 keeps being started by the 500 ms
                // alarm until onResume of a later instance cancels it.
                startAlarm(getApplicationContext());
        }
        catch(Exception e){}
        // Pairs with the registration in onCreate; the receiver is tied to this activity instance.
        unregisterReceiver(appInstallReceiver);
        super.onDestroy();
    }

    protected void onResume() {
        // Cancels the alarm set by an earlier onDestroy, found again through the FLAG_NO_CREATE
        // lookup if the static field was lost.
        try{stopAlarm(getApplicationContext());
        }catch(Exception e){}
        super.onResume();
    }
    private InterstitialAd interstitialAd;

    public void setupInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from the intersial_id string resource.
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdEventListener(getApplicationContext()) {
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it finishes loading, without waiting for a user
                // action.
                if (HomeMainActivity.this.interstitialAd.isLoaded()) {
                    HomeMainActivity.this.interstitialAd.show();
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
