package com.belvator.privacyadvisor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belvator.privacyadvisor.cache.CacheDbHandler;
import com.belvator.privacyadvisor.communityparser.PlaystoreParser;
import com.belvator.privacyadvisor.communityparser.callback.PlaystoreCacheErrorCallback;
import com.belvator.privacyadvisor.communityparser.callback.PlaystoreCacheUpdatedCallback;
import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.model.TrustedAppModel;
import com.belvator.privacyadvisor.providers.PermissionProvider;

import java.util.ArrayList;

/**
 * Class used for internal checks on the internet state
 */
public class CommunityTrustUtils {

    /**
     * Check if for every package in the trusted apps list already exists the current webCachedAppModel
     *
     * @param globalInstance the module activity
     */
    public static void checkForCommunityTrustedApps(final Context globalInstance) {
        //First of all check if the app is online - if not just exit
        if (isInternetAvailable(globalInstance)) {
            //Get all the packages that have to be checked from the trusted list
            ArrayList<String> toBeCommunityVerifiedPackagesList = PrivacyCacheUtils.readCommunityToCheckAppsListCache();
            // The callbacks run once per fetched app model. The install threshold test below has
            // empty bodies, so no action follows from it yet.
            PlaystoreParser.createPlaystoreAppsInfoListForPackages(globalInstance, toBeCommunityVerifiedPackagesList, new PlaystoreCacheUpdatedCallback() {
                @Override
                public void onPlaystoreAppsCacheInfoUpdated(PlaystoreAppInfoModel addedAppModel) {
                    String numberOfInstalls = addedAppModel.getNumberOfPlaystoreAppInstalls();
                    // A null or empty install count skips the app.
                    if (numberOfInstalls != null && numberOfInstalls.length() > 0) {
                        //Check to see if the app has at least a million installs
                        if (numberOfInstalls.contains("-")) {
                            // For a range the upper bound after the first "-" is used. For
                            // example, "1,000,000 - 5,000,000" gives " 5,000,000", which has 6
                            // zeros.
                            String maxValue = numberOfInstalls.substring(numberOfInstalls.indexOf("-") + 1, numberOfInstalls.length());
                            int numberOfZeros = countOccurrences(maxValue, '0');
                            // More than 5 zeros counts as at least a million. Zero digits that are
                            // not trailing also count, for example "1,050,000" has 5.
                            if (numberOfZeros > 5) {
                            }
                        } else {
                            int numberOfZeros = countOccurrences(numberOfInstalls, '0');
                            if (numberOfZeros > 5) {
                            }
                        }
                    }
                }
            }, new PlaystoreCacheErrorCallback() {
                @Override
                public void onPlaystoreAppsError() {

                }
            });
        } else {
            //Internet is  disconnected - do not check for community trusted apps
            Log.d("SEVICE_COMM_PLAY","Please make sure you are connected to the Internet in order to search for community trusted apps!");
        }
    }

    /**
     * Helper method used to add given package name to trust list
     */
    public static void addPackageToTrustList(Context context, String currentAppDetailsPackageName, String appName) {
        //Create the TrustedAppModel
        TrustedAppModel trustedApp = new TrustedAppModel();
        trustedApp.setTrustedPackageName(currentAppDetailsPackageName);
        // New entries start as not yet checked by the Google check.
        trustedApp.setGoogleChecked(false);
        //Get the list of trusted package name from cache file
        ArrayList<TrustedAppModel> trustListFromCache = CacheDbHandler.getInstance().readTrustedAppsListCache();
        //Check if the list is not null, if it is null just create a new one
        if (trustListFromCache == null) {
            trustListFromCache = new ArrayList<TrustedAppModel>();
        }
        //Add this new app to the trust list
        trustListFromCache.add(trustedApp);
        //Update the trust list
        CacheDbHandler.getInstance().writeTrustedAppsListCache(trustListFromCache);
        //Remove the app from any risk list and add it to the low risk
        if (PermissionProvider.getHighRiskApps().contains(currentAppDetailsPackageName)) {
            // The shared risk lists are edited in place so the app moves to low risk without a
            // rescan; low risk gets no duplicate.
            PermissionProvider.getHighRiskApps().remove(currentAppDetailsPackageName);
        }
        if (PermissionProvider.getMediumRiskApps().contains(currentAppDetailsPackageName)) {
            PermissionProvider.getMediumRiskApps().remove(currentAppDetailsPackageName);
        }
        if (!PermissionProvider.getLowRiskApps().contains(currentAppDetailsPackageName)) {
            PermissionProvider.getLowRiskApps().add(currentAppDetailsPackageName);
        }
    }

    /**
     * Helper method used for finding the number of occurrences of a given character in a String
     */
    public static int countOccurrences(String haystack, char needle) {
        int count = 0;
        for (int i = 0; i < haystack.length(); i++) {
            if (haystack.charAt(i) == needle) {
                count++;
            }
        }
        return count;
    }

    /**
     * Helper method used for checking internet state
     */
    public static boolean isInternetAvailable(Context currentActivity) {
        // A null context is treated as offline rather than throwing.
        NetworkInfo activeNetworkInfo = null;
        if (currentActivity != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
