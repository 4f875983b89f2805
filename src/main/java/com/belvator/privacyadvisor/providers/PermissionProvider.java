/*
 * Grades installed packages by permission risk and keeps the static high, medium and low risk
 * lists that other code reads and edits. checkNewPackageNameRiskType looks up one package's
 * requested permissions and grades it against PermissionGroups. The two trusted-app methods move
 * packages named in a cache out of the high and medium lists into the low list. Each list lives in
 * a static field set from outside, so the lists must be set before these methods run, and all
 * callers share the same list objects.
 */
package com.belvator.privacyadvisor.providers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.belvator.privacyadvisor.cache.CacheDbHandler;
import com.belvator.privacyadvisor.config.PermissionGroups;
import com.belvator.privacyadvisor.customprogress.CircleProgressBar;
import com.belvator.privacyadvisor.model.PermissionInfoModel;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PermissionProvider is a class which provides all metadata including lists of applications with names and categories based on risk.
 *
 */
public class PermissionProvider {


    private static String appPackageName;
    /**
     * These lists are null until their setters run, and the getters return the same list object,
     * so edits made by the trusted-app methods are seen by every reader.
     */
    public static ArrayList<String> highRiskApps;
    public static ArrayList<String> mediumRiskApps;
    public static ArrayList<String> lowRiskApps;
    public static ArrayList<PermissionInfoModel> permissionsListWithDescriptions;

    public static CircleProgressBar circleProgressBar;


    public static ArrayList<String> highRiskAppsOld;
    public static ArrayList<String> mediumRiskAppsOld;


    //checking management
    private static boolean hasAtLeastOneHighRiskPermission = false;
    /**
     * Static scratch flags for checkNewPackageNameRiskType that carry state across loop steps, so
     * they must be cleared after each grading.
     */
    private static boolean hasAtLeastOneModerateRiskPermission = false;


    static Thread t;
    static TimerTask timerTask;
    static boolean startCircularAnimation = false;
    static int progress = 0;
    static Timer timer = new Timer();
    static int currentAppNr = 0;

    /**
     * Returns HIGH if any requested permission is in the high-risk set, otherwise MODERATE if any
     * is in the moderate set, otherwise LOW. For example, a package requesting one moderate and
     * one high permission, in either order, gives HIGH because the high flag is checked first. An
     * unknown package name throws NameNotFoundException, which is printed, and leaves both flags
     * false, so that package is graded LOW.
     */
    public static String checkNewPackageNameRiskType(Context context, String packageName) {

        StringBuffer permissionString = new StringBuffer();
        PackageInfo packageInfo;

        try {

            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_PERMISSIONS);

            permissionString.append(packageInfo.packageName + "*:\n");
            String[] requestedPermissions = packageInfo.requestedPermissions;
            // A package that requests no permissions has a null array here and falls through to
            // LOW.
            if (requestedPermissions != null) {
                for (int i = 0; i < requestedPermissions.length; i++) {
                    permissionString.append(requestedPermissions[i] + "\n");
                    // Because of the else-if, a permission listed in both sets raises only the
                    // high flag.
                    if (PermissionGroups.HIGH_RISK_PERMISSIONS.contains(requestedPermissions[i]))
                        hasAtLeastOneHighRiskPermission = true;
                    else if (PermissionGroups.MODERATE_RISK_PERMISSIONS.contains(requestedPermissions[i]))
                        hasAtLeastOneModerateRiskPermission = true;
                }
                permissionString.append("\n");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appRiskType;

        if (hasAtLeastOneHighRiskPermission)
            appRiskType = "HIGH";
        else if (hasAtLeastOneModerateRiskPermission)
            appRiskType = "MODERATE";
        else appRiskType = "LOW";

        // Clearing the static flags is required, or a HIGH or MODERATE result would carry over to
        // every package checked after it.
        hasAtLeastOneHighRiskPermission = false;
        hasAtLeastOneModerateRiskPermission = false;

        return appRiskType;
    }

    /**
     * The three risk lists must all be set, or the contains calls throw NullPointerException. For
     * each package in the user's trusted cache, the loop removes it from the high and medium lists
     * and adds it to the low list. ArrayList.remove drops only the first match, so a name listed
     * twice in the high list keeps one copy.
     */
    public static void checkForUserTrustedAppsCacheAndUpdateList(){
        if (CacheDbHandler.getInstance().readTrustedAppsListCache() != null) {

            for (int i = 0; i < CacheDbHandler.getInstance().readTrustedAppsListCache().size(); i++) {
                if (getHighRiskApps().contains(CacheDbHandler.getInstance().readTrustedAppsListCache().get(i).getTrustedPackageName())) {
                    getHighRiskApps().remove(CacheDbHandler.getInstance().readTrustedAppsListCache().get(i).getTrustedPackageName());
                }
                if (getMediumRiskApps().contains(CacheDbHandler.getInstance().readTrustedAppsListCache().get(i).getTrustedPackageName())) {
                    getMediumRiskApps().remove(CacheDbHandler.getInstance().readTrustedAppsListCache().get(i).getTrustedPackageName());
                }
                // The contains check stops a second copy from being added when the package was
                // already low or the cache names it twice.
                if (!(getLowRiskApps().contains(CacheDbHandler.getInstance().readTrustedAppsListCache().get(i).getTrustedPackageName()))) {
                    getLowRiskApps().add(CacheDbHandler.getInstance().readTrustedAppsListCache().get(i).getTrustedPackageName());
                }
            }
        }
    }


    /**
     * Does the same move as the user-trusted pass, but from the Google-trusted cache of plain
     * package names. It runs only when the default shared preference "alldone" is exactly "true";
     * a missing key reads as "false", so nothing moves.
     */
    public static void checkForCommunityTrustedAppsCacheAndUpdateList(Activity activity){
        if (PrivacyCacheUtils.readGoogleTrustedAppsListCache() != null) {
            if(PreferenceManager.getDefaultSharedPreferences(activity).getString("alldone","false").matches("true")) {

                for (int i = 0; i < PrivacyCacheUtils.readGoogleTrustedAppsListCache().size(); i++) {
                    if (getHighRiskApps().contains(PrivacyCacheUtils.readGoogleTrustedAppsListCache().get(i))) {
                        getHighRiskApps().remove(PrivacyCacheUtils.readGoogleTrustedAppsListCache().get(i));
                    }
                    if (getMediumRiskApps().contains(PrivacyCacheUtils.readGoogleTrustedAppsListCache().get(i))) {
                        getMediumRiskApps().remove(PrivacyCacheUtils.readGoogleTrustedAppsListCache().get(i));
                    }
                    if (!getLowRiskApps().contains(PrivacyCacheUtils.readGoogleTrustedAppsListCache().get(i))) {
                        getLowRiskApps().add(PrivacyCacheUtils.readGoogleTrustedAppsListCache().get(i));
                    }
                }
            }
        }

    }

    public static Drawable getPermissionDrawable(String permissionName,
                                                 PackageManager mPackageManager) {
        Drawable drawable = null;
        try {
            mPackageManager.getPermissionInfo(permissionName, 0);
        } catch (Exception e) {
            return drawable;
        }
        return drawable;
    }

    /**
     * Returns true only when neither the system flag nor the updated-system flag is set. For
     * example, a preinstalled app that has received an update carries FLAG_UPDATED_SYSTEM_APP and
     * returns false.
     */
    static boolean isUserApp(ApplicationInfo ai) {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }

    public static ArrayList<String> getHighRiskApps() {
        return highRiskApps;
    }

    public static ArrayList<String> getMediumRiskApps() {
        return mediumRiskApps;
    }

    public static ArrayList<String> getLowRiskApps() {
        return lowRiskApps;
    }

    public static ArrayList<PermissionInfoModel> getPermissionsListWithDescriptions() {
        return permissionsListWithDescriptions;
    }

    public static void setPermissionsListWithDescriptions(ArrayList<PermissionInfoModel> permissionsListWithDescriptions) {
        PermissionProvider.permissionsListWithDescriptions = permissionsListWithDescriptions;
    }

    public static ArrayList<String> getHighRiskAppsOld() {
        return highRiskAppsOld;
    }

    public static void setHighRiskAppsOld(ArrayList<String> highRiskAppsOld) {
        PermissionProvider.highRiskAppsOld = highRiskAppsOld;
    }

    public static ArrayList<String> getMediumRiskAppsOld() {
        return mediumRiskAppsOld;
    }

    public static void setMediumRiskAppsOld(ArrayList<String> mediumRiskAppsOld) {
        PermissionProvider.mediumRiskAppsOld = mediumRiskAppsOld;
    }

    public static void setHighRiskApps(ArrayList<String> highRiskApps) {
        PermissionProvider.highRiskApps = highRiskApps;
    }

    public static void setMediumRiskApps(ArrayList<String> mediumRiskApps) {
        PermissionProvider.mediumRiskApps = mediumRiskApps;
    }

    public static void setLowRiskApps(ArrayList<String> lowRiskApps) {
        PermissionProvider.lowRiskApps = lowRiskApps;
    }
}
