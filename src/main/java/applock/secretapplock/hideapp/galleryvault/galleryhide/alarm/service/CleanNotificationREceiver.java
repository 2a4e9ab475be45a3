/*
 * A broadcast receiver that, whenever it fires, finds the most recently used app. Unless that app
 * is this one, and provided the "cleanup_reminder" int pref is 0, it posts a custom-layout
 * notification that opens FirstActivity with "m_type" set to "569". lastUsedPackage is also called
 * by onNotificationReceiver, so both receivers decide "is this app in front" the same way.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import applock.secretapplock.hideapp.galleryvault.galleryhide.FirstActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.util.List;

public class CleanNotificationREceiver extends BroadcastReceiver {

    public static boolean enabled = true;
    /**
     * Set at the start of onReceive; showCleanupNotification reads it, so it can only run after
     * onReceive has stored a context.
     */
    Context context;


    /**
     * The url parameter is not used; a repeat post with the same notificationId replaces the
     * earlier one.
     */
    public void showCleanupNotification(String msg, String title, String url, int notificationId) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, FirstActivity.class);
        // Carries the same value as the notification id used in onReceive, 569, as a string.
        notificationIntent.putExtra("m_type", "569");

        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras instead of creating a second one.
        PendingIntent intent = PendingIntent.getActivity(this.context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context)
                .setSmallIcon(R.drawable.iv_notification_icon)
                .setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);

        Notification notification = builder.build();
        // The builder sets no title or text. The RemoteViews layout supplies the icon, title and
        // message, with both texts colored from R.color.black.
        RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, msg);
        contentView.setTextColor(R.id.title, this.context.getResources().getColor(R.color.black));
        contentView.setTextColor(R.id.text, this.context.getResources().getColor(R.color.black));
        notification.contentView = contentView;
        // Each flag is OR-ed into defaults so lights, vibration and sound are all requested
        // together on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(notificationId, notification);
    }

    /** The app used last, read from usage stats as AppService1 does; "NULL" when none is known. */
    static String lastUsedPackage(Context context) {
        String packageName = "NULL";
        long time = System.currentTimeMillis();
        long lastUsed = 0;
        for (UsageStats usageStats : ((UsageStatsManager) context.getSystemService("usagestats"))
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time)) {
            if (usageStats.getLastTimeUsed() >= lastUsed) {
                lastUsed = usageStats.getLastTimeUsed();
                packageName = usageStats.getPackageName();
            }
        }
        return packageName;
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
            packageName = lastUsedPackage(context);
        } else {
            List<ActivityManager.RunningTaskInfo> task = am
                    .getRunningTasks(1);

            ComponentName componentInfo = task.get(0).topActivity;
            packageName = componentInfo.getPackageName();
        }

        // A "NULL" result differs from this app's package name, so the notification is still
        // posted when no usage data comes back.
        if (!packageName.equalsIgnoreCase(context.getPackageName())) {
            int cleanupReminder = PrefsUtils.getPrefInt(context, "cleanup_reminder");


            // Only a stored value of 0 posts the notification; any other value suppresses it.
            if (cleanupReminder == 0) {
                String notificationId = "569";
                String msg = "Scan now to keep safe";
                String heading = "Virus Defination Update";
                String subheading = "";
                // The id string "569" parses to 569, so repeat posts replace the same notification
                // instead of stacking.
                showCleanupNotification(msg, heading, subheading, Integer.parseInt(notificationId));
            }
        }

    }

}
