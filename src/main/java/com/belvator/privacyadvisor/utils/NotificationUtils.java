package com.belvator.privacyadvisor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;

/**
 * Notification utilities used for showing notifications to the user
 */
public class NotificationUtils {
    /**
     * Method used for showing a notification at the end of a in-deep scan
     *
     * @param context the activity context
     */
    public static void showFinishInDeepScanNotification(Context context) {
        //Show user a notification at the end of the scan
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags, so every notification here shares one PendingIntent to
        // SplashActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Intent stopIntent = new Intent(context, PlaystoreParserService.class);
        stopIntent.setAction("STOP_FOREGROUND");
        // Asks the parser service to leave the foreground before the finished notification is
        // posted.
        context.startService(stopIntent);
        Notification mNotification = new Notification.Builder(context)
                .setContentTitle("Trusted apps updated!")
                .setContentText("In-deep privacy scan finished!").setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .setSound(soundUri)
                .addAction(0, "View", pIntent)
                .setAutoCancel(true).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Redundant with setAutoCancel(true) above, but it keeps the tap-to-dismiss behaviour
        // explicit.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // All three methods post with id 0, so each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, mNotification);
    }

    /**
     * Method used for showing a notification with the privacy risk of a newly installed app
     *
     * @param context     the activity context
     * @param packageName the name of added package
     * @param riskValue   the privacy risk of the added package
     */
    public static void showNewAppInstalledScanNotification(Context context, String packageName, String riskValue) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        // A package that is already gone, for example removed right after install, is shown as
        // "(unknown)" instead of failing.
        final String applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // riskValue is inserted verbatim. For example, "Foo" with "HIGH" reads "Foo has a HIGH
        // privacy risk!".
        String notificationMessage = applicationName + " has a " + riskValue + " privacy risk!";
        Notification mNotification = new Notification.Builder(context)
                .setContentTitle("New application scanned!")
                .setContentText(notificationMessage).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .setSound(soundUri)
                .addAction(0, "View", pIntent)
                .setAutoCancel(true).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, mNotification);
    }

    /**
     * Method used for showing a notification that a newly installed app is community trusted
     *
     * @param context     the activity context
     * @param packageName the name of added package
     */
    public static void showNewAppCommunityScanNotification(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        // The same "(unknown)" fallback is used when the package cannot be found.
        final String applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        String notificationMessage = applicationName + " is community trusted!";
        Notification mNotification = new Notification.Builder(context)
                .setContentTitle("New application scanned!")
                .setContentText(notificationMessage).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .setSound(soundUri)
                .addAction(0, "View", pIntent)
                .setAutoCancel(true).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, mNotification);
    }
}
