// Stand-in for Firebase instance id (not served here): a plain Service whose onTokenRefresh()
// is called by whoever refreshes the token (nothing here does on its own).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
