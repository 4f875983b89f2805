/*
 * Handles package install and removal broadcasts. For an added package it gets a privacy risk one
 * of two ways: online, through an async community-trust task once startup has finished, or offline
 * from local permission data, which also posts a notification. For a removed package it only
 * records the action on MainActivity, and only while that activity exists.
 */
package com.belvator.privacyadvisor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.asynctasks.GetCommunityTrustRiskForPackage;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.utils.CommunityTrustUtils;
import com.belvator.privacyadvisor.utils.NotificationUtils;

/**
 * Receiver for receiving broadcasts about new installed apps
 */
public class PackageInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // The data URI has the form package:<name>, so the scheme-specific part is the bare
            // package name. For example, package:com.example.app gives com.example.app.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (CommunityTrustUtils.isInternetAvailable(context)) {
                //Check if the splash main init was done
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String startedValue = sharedPreferences.getString("alldone", "false");
                // matches treats true as a regex that must cover the whole string, so only the
                // exact value true passes. The default false, used when the key is absent, skips
                // the online check without falling back to the local one.
                if (startedValue.matches("true")) {
                    GetCommunityTrustRiskForPackage getCommunityTrustRiskForPackageTask = new GetCommunityTrustRiskForPackage(context);
                    getCommunityTrustRiskForPackageTask.execute(packageName);
                }
            } else {
                //No internet available, use local data
                calculateLocalRiskForPackage(context, packageName);
            }
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            if (MainActivity.getGlobalInstance() != null) {
                MainActivity.setIntentPackageAction("PACKAGE_REMOVED");
            }
        }
    }

    /**
     * Helper method used for calculating the local risk for a given package
     */

    public static void calculateLocalRiskForPackage(Context context, String newInstalledPackageName) {
        // The action flag is set before the notification is posted, whatever risk value comes
        // back.
        String newPackageRisk = PermissionProvider.checkNewPackageNameRiskType(context, newInstalledPackageName);
        //Mark the action of Broadcast
        MainActivity.setIntentPackageAction("PACKAGE_ADDED");
        NotificationUtils.showNewAppInstalledScanNotification(context, newInstalledPackageName, newPackageRisk);
    }

}
