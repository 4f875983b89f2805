package com.belvator.privacyadvisor.wizard.customhtppsclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network Utility class
 *
 */
public class NetworkUtils {

    /**
     * Helper method to check if the device has internet access
     *
     * @param currentActivity activity where we want to check for internet access
     * @return true if the device has access to the internet
     */
    public static boolean isInternetAvailable(Context currentActivity) {
        // A null context or no active network both yield false.
        NetworkInfo info = null;
        if (currentActivity != null) {
            ConnectivityManager connectivity = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Uses the deprecated NetworkInfo API; connected means linked to a network, not proven
            // internet reachability.
            info = connectivity.getActiveNetworkInfo();
        }
        return info != null && info.isConnected();
    }

}
