/*
 * Posts a "Try With New Theme" notification titled with the app name whenever it receives a
 * broadcast and the most recently used app is not this one. The notification has id 88 and opens
 * FirstActivity with "m_type" "88". The foreground check matches CleanNotificationREceiver's, and
 * the Lollipop path reuses its lastUsedPackage.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import applock.secretapplock.hideapp.galleryvault.galleryhide.FirstActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.R;

import java.util.List;

public class onNotificationReceiver extends BroadcastReceiver {

    /**
     * Stored by onReceive before showNotification runs, which reads it for the system service,
     * intents and resources.
     */
    Context context;

    public void showNotification(String msg, String title, String url, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.mipmap.ic_launcher, msg,
                System.currentTimeMillis());
        Intent notificationIntent = new Intent(context, FirstActivity.class);
        // The id is sent as the "m_type" string, so FirstActivity receives "88" from onReceive.
        notificationIntent.putExtra("m_type", notificationId + "");

        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching existing
        // PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.iv_notification_icon)
                .setContentTitle(title)
                .setContentIntent(intent)
                .setContentText(msg)
                .setColor(context.getResources().getColor(R.color.primaryColor))
                .setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true);

        notification = builder.build();
        // Hide the notification after its selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A fixed id of 88 means each new post replaces the previous one instead of stacking.
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        String packageName = "NULL";
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningTasks reports only this app's own tasks from Lollipop on, so there the most
        // recently used app is read from usage stats.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageName = CleanNotificationREceiver.lastUsedPackage(context);
        } else {
            List<ActivityManager.RunningTaskInfo> task = am
                    .getRunningTasks(1);

            ComponentName componentInfo = task.get(0).topActivity;
            packageName = componentInfo.getPackageName();
        }

        // A "NULL" package name also passes this test, so the notification is shown when no usage
        // data comes back.
        if (!packageName.equalsIgnoreCase(context.getPackageName())) {
            this.showNotification("Try With New Theme",
                    context.getResources().getString(R.string.app_name), "",
                    88);
        }
    }
}
