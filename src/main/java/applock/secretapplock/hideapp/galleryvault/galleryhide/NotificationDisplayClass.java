package applock.secretapplock.hideapp.galleryvault.galleryhide;

import android.app.Activity;

/**
 * Screen that HomeMainActivity opens when it is started from a notification.
 */
public class NotificationDisplayClass extends Activity {
}
