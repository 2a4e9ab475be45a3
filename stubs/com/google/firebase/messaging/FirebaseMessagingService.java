// Stand-in for Firebase messaging (not served here): a plain Service whose
// onMessageReceived(RemoteMessage) is called by whoever delivers a message (nothing here does
// on its own).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
