/*
 * Registers a ScreenStateReceiver for screen-on and screen-off broadcasts when the service is
 * created and unregisters that same instance when it is destroyed. The receiver therefore hears
 * these events only while the service lives, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenStateReceiver registered for screen on and off while it runs.
 */
public class ScreenOnOffService extends Service {

    ScreenStateReceiver screenStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // they are registered here rather than in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver();
        registerReceiver(screenStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenStateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
