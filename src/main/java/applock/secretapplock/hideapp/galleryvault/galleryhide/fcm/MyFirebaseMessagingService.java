/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * FirstActivity. onMessageReceived takes title and body from the notification payload and checks
 * the data payload for a "url" key; with that key it calls showUrlNotification, which places the
 * url in the launch intent as an extra, and otherwise showDefaultNotification. Both build the same
 * notification, titled with the app name and using the default notification sound, and both post
 * it under notification id 0, so each new message replaces whichever one is still showing.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import applock.secretapplock.hideapp.galleryvault.galleryhide.FirstActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The url travels to FirstActivity as the "url" extra; FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing FirstActivity in the task instead of stacking a new copy on
     * top.
     */
    private void showUrlNotification(String url, String message) {

        Intent intent = new Intent(this, FirstActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT: the pending intent can fire only once; a newer
        // message updates its extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel(true) removes the notification once tapped, and tapping fires pIntent to
        // open FirstActivity.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Builds the same notification as the url path, but the launch intent carries no extra, so
     * FirstActivity receives no "url" value from this path.
     */
    private void showDefaultNotification(String title, String message) {

        Intent intent = new Intent(this, FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Uses the same request code 0 as the url path, so both paths share that pending-intent
        // slot; updating it drops an earlier "url" extra.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A "url" key in the data payload picks the url notification. Either path reads the body
        // from the notification payload; a data-only message has none, and shows no text.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification == null ? null : notification.getTitle();
        String body = notification == null ? null : notification.getBody();
        // Example: a message with data {url=x} and body "New" shows "New" and opens FirstActivity
        // with extra url=x; the same message without the key shows "New" and opens it with no
        // extra.
        if (remoteMessage.getData().containsKey("url")) {
            showUrlNotification(remoteMessage.getData().get("url"), body);
        } else {
            showDefaultNotification(title, body);
        }
    }
}
