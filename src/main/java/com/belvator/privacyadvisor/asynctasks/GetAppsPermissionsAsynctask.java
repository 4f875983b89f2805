/*
 * Scans the device's installed non-system apps on a background thread, reads each one's requested
 * permissions, and sorts each package into a high, medium or low risk list kept in public static
 * fields that other classes read through the getters. onPreExecute resets the counters, makes the
 * main screen's buttons do nothing on tap and sets up the circular progress bar. doInBackground
 * walks every package, publishes the running app count after each user app, and classifies the app
 * from two per-app flags set while its permissions are read. It then hands the lists to
 * PermissionProvider and builds sorted "label;package" name lists. onPostExecute draws the privacy
 * status, enables the category buttons and sets taskReady.
 */
package com.belvator.privacyadvisor.asynctasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.communityparser.utils.WhiteList;
import com.belvator.privacyadvisor.config.PermissionGroups;
import com.belvator.privacyadvisor.customprogress.CircleProgressBar;
import com.belvator.privacyadvisor.model.PermissionInfoModel;
import com.belvator.privacyadvisor.providers.PermissionProvider;
import com.belvator.privacyadvisor.utils.AnimationHelper;
import com.belvator.privacyadvisor.utils.CommunityTrustUtils;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetAppsPermissionsAsynctask extends AsyncTask<Void, Integer, String>
{
    /**
     * When null, every phase does nothing and doInBackground returns an empty string, so the
     * static lists keep their previous contents.
     */
    private Activity mActivity;
    /**
     * Package names per risk level, filled during doInBackground; the add helpers check higher
     * levels first, so within one scan a package is in at most one of these lists.
     */
    public static ArrayList<String> highRiskApps;
    public static ArrayList<String> mediumRiskApps;
    public static ArrayList<String> lowRiskApps;
    /**
     * Get the same additions as highRiskApps and mediumRiskApps at add time, but are separate list
     * objects, so later removals from the main lists leave them unchanged.
     */
    public static ArrayList<String> highRiskAppsOld;
    public static ArrayList<String> mediumRiskAppsOld;
    /**
     * Entries are "label;package", sorted case-insensitively; packages whose application info
     * cannot be looked up are left out.
     */
    public static ArrayList<String> appsNamesListHigh;
    public static ArrayList<String> appsNamesListMedium;
    public static ArrayList<String> appsNamesListLow;
    /**
     * One model per requested permission that resolves, across all user apps; unresolvable
     * permissions add nothing.
     */
    public static ArrayList<PermissionInfoModel> permissionsListWithDescriptions;
    static CircleProgressBar circleProgressBar;
    /**
     * Read once at class load and read again in onPreExecute, so each run uses the current total.
     */
    static int totalNrOfUserApps = MainActivity.getTotalUserApps();
    /**
     * Per-app results carried from the permission loop to the classification step; they are
     * cleared at the end of each user app's iteration.
     */
    private static boolean hasAtLeastOneHighRiskPermission=false;
    private static boolean hasAtLeastOneModerateRiskPermission=false;
    /**
     * Package of the user app most recently scanned, used by the classification after its
     * permission loop.
     */
    private static String appPackageName="";
    /**
     * Number of scanned user apps other than the excluded ones, sent to publishProgress as the
     * numerator of "n/total".
     */
    static int currentAppNr=0;
    /**
     * False from onPreExecute until onPostExecute finishes the UI update, so callers can tell
     * whether the lists are from a completed scan.
     */
    public static boolean taskReady = false;

    public GetAppsPermissionsAsynctask(final Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Runs on the UI thread before doInBackground, so the counters are reset before the first
     * progress update arrives.
     */
    @Override
    protected void onPreExecute()
    {
        if(mActivity!=null)
        {
            currentAppNr=0;
            totalNrOfUserApps = MainActivity.getTotalUserApps();
            taskReady = false;

            // Empty listeners make these buttons ignore taps while the scan runs, until
            // onPostExecute calls enableRiskCategoriesButtons.
            MainActivity.getHighRiskAppsBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            MainActivity.getMediumRiskAppsBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            MainActivity.getLowRiskAppsBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            MainActivity.getReScanBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            MainActivity.getTutorialBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Stops and hides the risk logo so no previous result shows during the scan.
            MainActivity.getRiskLogo().clearAnimation();
            MainActivity.getRiskLogo().setVisibility(View.INVISIBLE);

            MainActivity.getRiskStatusText().setText("Scanning user apps");

            circleProgressBar = MainActivity.getCircleProgressBar();
            circleProgressBar.setWidthProgressBackground(10);
            circleProgressBar.setWidthProgressBarLine(40);
            // Starts the label at "0/N", N being the current user app count.
            circleProgressBar.setText("0"+"/"+String.valueOf( MainActivity.getTotalUserApps() ));
            circleProgressBar.setTextColor(Color.GRAY);
            circleProgressBar.setTextSize(110);
            circleProgressBar.setBackgroundColor(Color.GRAY);
            circleProgressBar.setProgressColor(Color.RED);
            circleProgressBar.setLinearGradientProgress(true);
            circleProgressBar.setRoundEdgeProgress(true);
            circleProgressBar.setVisibility(View.VISIBLE);
            circleProgressBar.setProgress(0);
        }

    }

    /**
     * Runs on the UI thread for each publishProgress call; progress[0] is currentAppNr.
     */
    @Override
    public void onProgressUpdate(Integer... progress)
    {
        if(mActivity!=null)
        {
            MainActivity.getRiskStatusText().setText("Scanning user apps..");
            circleProgressBar.setText(String.valueOf(progress[0] + "/" + totalNrOfUserApps));
            // Skips the percentage when there are no user apps, which would otherwise divide by
            // zero.
            if(totalNrOfUserApps!=0)
            {
                // Integer division runs before the float conversion, so 3 of 7 apps gives 300/7 =
                // 42, shown as 42.0 and falling in the middle color band.
                float circularPercentage = (progress[0] * 100 / totalNrOfUserApps);
                circleProgressBar.setProgress(circularPercentage);

                // Three color bands: up to 40, above 40 up to 70, and above 70 percent.
                if (circularPercentage<=40.0f)
                    circleProgressBar.setProgressColor(Color.parseColor("#d40000"));

                if (circularPercentage > 40.0f && circularPercentage <=70.0f)
                    circleProgressBar.setProgressColor(Color.parseColor("#ffa800"));

                if (circularPercentage > 70.0f)
                    circleProgressBar.setProgressColor(Color.parseColor("#41c02c"));
            }

            // The counters show the list sizes so far; the lists already exist because
            // doInBackground creates them before its first publishProgress.
            MainActivity.getHighRiskAppsCounter().setText(String.valueOf(highRiskApps.size()));
            MainActivity.getMediumRiskAppsCounter().setText(String.valueOf(mediumRiskApps.size()));
            MainActivity.getLowRiskAppsCounter().setText(String.valueOf(lowRiskApps.size()));
        }
    }

    /**
     * Runs off the UI thread; it must not touch views directly, so all screen updates go through
     * publishProgress and onPostExecute.
     */
    @Override
    protected String doInBackground(Void... arg0)
    {
        if(mActivity==null)
            return "";

        //Reset the lists every time this asynctask runs
        highRiskApps= new ArrayList<>();
        mediumRiskApps= new ArrayList<>();
        lowRiskApps= new ArrayList<>();
        highRiskAppsOld= new ArrayList<>();
        mediumRiskAppsOld= new ArrayList<>();
        permissionsListWithDescriptions = new ArrayList<>();

        StringBuffer appNameAndPermissions = new StringBuffer();
        //Info about apps installed
        PackageManager pm = mActivity.getPackageManager();
        // Lists every installed package; isUserApp below filters out system ones.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages)
        {
            if (isUserApp(applicationInfo))
            {
                appPackageName =applicationInfo.packageName;

                //Permissions of the app
                PackageInfo packageInfo = null;
                try
                {
                    // GET_PERMISSIONS fills requestedPermissions, which is null when the app
                    // requests none, so such an app falls through to low risk.
                    packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                    appNameAndPermissions.append(packageInfo.packageName + "*:\n");

                    final String[] requestedPermissions = packageInfo.requestedPermissions;

                    if (requestedPermissions != null)
                    {
                        for (int i = 0; i < requestedPermissions.length; i++)
                        {
                            // A fresh model per permission, so each list entry is independent.
                            final PermissionInfoModel permissionModel = new PermissionInfoModel();
                            PermissionInfo pinfo;
                            try
                            {
                                //Informations about each permission
                                pinfo = pm.getPermissionInfo(requestedPermissions[i], PackageManager.GET_META_DATA);

                                {
                                    String packageName, permissionNameLabel, permissionDescriptionText;
                                    Drawable permissionIcon;
                                    String permissionGroupName;

                                    packageName = applicationInfo.packageName;
                                    try
                                    {
                                        PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(pinfo.group, 0);
                                        // Group icons come from the "android" package resources
                                        // and are tinted by multiplying with black.
                                        permissionIcon = pm.getResourcesForApplication("android").getDrawable(permissionGroupInfo.icon);
                                        permissionIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                                    }
                                    catch(Exception e)
                                    {
                                        // A permission without a group, or whose group or icon
                                        // cannot be loaded, is kept without an icon and still
                                        // counted for risk.
                                        permissionIcon = null;
                                    }

                                    // Permissions with no group are filed under "GENERAL".
                                    if (pinfo.group != null)
                                        permissionGroupName = pinfo.group;
                                    else
                                        permissionGroupName = "GENERAL";

                                    permissionNameLabel = String.valueOf(pinfo.loadLabel(pm));
                                    // String.valueOf turns a missing label or description into the
                                    // text "null" rather than a null field.
                                    permissionDescriptionText = String.valueOf(pinfo.loadDescription(pm));

                                    permissionModel.setPackageName(packageName);
                                    permissionModel.setPermissionIcon(permissionIcon);
                                    permissionModel.setPermissionGroupName(permissionGroupName);
                                    permissionModel.setPermissionNameLabel(permissionNameLabel);
                                    permissionModel.setPermissionDescriptionText(permissionDescriptionText);

                                    permissionsListWithDescriptions.add(permissionModel);

                                }
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                // An unknown permission name is skipped, so it never raises
                                // the app's risk level.
                                continue;
                            }

                            // Only permissions that resolved reach this point, so the risk checks
                            // below see only known permissions.
                            appNameAndPermissions.append(requestedPermissions[i]+ "\n");

                            // flag the app if the permission is categorized as high or moderate risk
                            if(PermissionGroups.HIGH_RISK_PERMISSIONS.contains(requestedPermissions[i]))
                            {
                                hasAtLeastOneHighRiskPermission = true;
                            }
                            else if(PermissionGroups.MODERATE_RISK_PERMISSIONS.contains(requestedPermissions[i]))
                            {
                                hasAtLeastOneModerateRiskPermission = true;
                            }
                        }
                        appNameAndPermissions.append("\n");
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }


                // Counts every user app but the app's own packages, as the total does, even one
                // whose package info lookup failed, so the progress can still reach the total.
                if (!SplashActivity.isExcludedApp(appPackageName)) currentAppNr++;
                try
                {

                    // Pauses 50 ms per user app so the progress is visible; 40 user apps add about
                    // two seconds to the scan.
                    Thread.sleep(50);
                    // Published for every user app, excluded ones included, whose count does not
                    // change.
                    publishProgress(currentAppNr);

                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // Only user apps are classified; for any other package appPackageName still names
            // an earlier app.
            else continue;

            //Check if white listed and add directly to low risk list if it is (the app's own packages are left out)
            if(WhiteList.isWhiteListed(appPackageName) && !SplashActivity.isExcludedApp(appPackageName))
            {
                addAppToLowRiskPermissionAppsList(appPackageName);
            }
            //If not white listed app, check the risk of the permissions this app has.
            else
            {
                //Add the app to the list of its highest permission risk, unless it is excluded
                if(hasAtLeastOneHighRiskPermission && !SplashActivity.isExcludedApp(appPackageName))
                {
                    addAppToHighRiskPermissionAppsList(appPackageName);
                }
                else if(hasAtLeastOneModerateRiskPermission && !SplashActivity.isExcludedApp(appPackageName))
                {
                    addAppToModerateRiskPermissionAppsList(appPackageName);
                }
                else if (!SplashActivity.isExcludedApp(appPackageName))
                {
                    addAppToLowRiskPermissionAppsList(appPackageName);
                }
            }
            // Cleared here so the next user app starts with no flags set.
            hasAtLeastOneHighRiskPermission=false;
            hasAtLeastOneModerateRiskPermission=false;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The "alldone" preference defaults to "false"; matches needs the whole string to equal
        // "false".
        String isDone = sharedPrefs.getString("alldone", "false");

        if (isDone.matches("false"))
        {
            // Seeds the community check list only when the cache read returns a list that is
            // non-null and empty, with the high-risk packages first and then the medium ones.
            if(PrivacyCacheUtils.readCommunityToCheckAppsListCache()!=null && PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() <1 )
            {
                ArrayList<String> toBeCommunityVerifiedPackagesList = new ArrayList<>();

                for(int i=0; i< highRiskApps.size();i++)
                {
                    toBeCommunityVerifiedPackagesList.add(highRiskApps.get(i));
                }

                for(int i=0; i< mediumRiskApps.size();i++)
                {
                    toBeCommunityVerifiedPackagesList.add(mediumRiskApps.get(i));
                }
                PrivacyCacheUtils.writeCommunityToCheckAppsListCache(toBeCommunityVerifiedPackagesList);
            }
        }

        //Sets all the risk categories of 'packages with permissions' lists
        PermissionProvider.setHighRiskApps(highRiskApps);
        PermissionProvider.setMediumRiskApps(mediumRiskApps);
        PermissionProvider.setLowRiskApps(lowRiskApps);
        PermissionProvider.setHighRiskAppsOld(highRiskAppsOld);
        PermissionProvider.setMediumRiskAppsOld(mediumRiskAppsOld);
        PermissionProvider.setPermissionsListWithDescriptions(permissionsListWithDescriptions);

        PermissionProvider.checkForUserTrustedAppsCacheAndUpdateList();

        PermissionProvider.checkForCommunityTrustedAppsCacheAndUpdateList(mActivity);

        // Builds "label;package" for each high-risk package.
        appsNamesListHigh = new ArrayList<>();
        for(int i=0 ; i< highRiskApps.size(); i++)
        {
            // Stays "Not Found" only when the lookup throws; a real label always has ";package"
            // appended, so even an app labelled "Not Found" is kept.
            String appName="Not Found";

            try
            {
                PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
                appName = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(highRiskApps.get(i), PackageManager.GET_META_DATA)));

                appName = appName + ";" + highRiskApps.get(i);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if(!appName.matches("Not Found"))
            appsNamesListHigh.add(appName);
        }
        // Sorting the whole string orders by label first, e.g. "camera;x" comes before "Maps;y"
        // regardless of case.
        Collections.sort(appsNamesListHigh,String.CASE_INSENSITIVE_ORDER);


        // Same construction as the high list, for medium-risk packages.
        appsNamesListMedium= new ArrayList<>();
        for(int i=0 ; i< mediumRiskApps.size(); i++)
        {
            String appName="Not Found";

            try
            {
                PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
                appName = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(mediumRiskApps.get(i), PackageManager.GET_META_DATA)));

                appName = appName + ";" + mediumRiskApps.get(i);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if(!appName.matches("Not Found"))
            appsNamesListMedium.add(appName);
        }
        Collections.sort(appsNamesListMedium,String.CASE_INSENSITIVE_ORDER);


        // Same construction as the high list, for low-risk packages.
        appsNamesListLow= new ArrayList<>();
        for(int i=0 ; i< lowRiskApps.size(); i++)
        {
            String appName="Not Found";

            try
            {
                PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
                appName = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(lowRiskApps.get(i), PackageManager.GET_META_DATA)));

                appName = appName + ";" + lowRiskApps.get(i);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if(!appName.matches("Not Found"))
            appsNamesListLow.add(appName);
        }
        Collections.sort(appsNamesListLow,String.CASE_INSENSITIVE_ORDER);

        // onPostExecute ignores this value; it only checks mActivity.
        return "Executed";
    }

    /**
     * Runs on the UI thread after doInBackground, so the lists are complete when the status UI is
     * drawn.
     */
    @Override
    protected void onPostExecute(String result)
    {
        if(mActivity!=null)
        {
            AnimationHelper.setPrivacyStatusUI(mActivity, highRiskApps,mediumRiskApps,lowRiskApps);

            MainActivity.enableRiskCategoriesButtons(mActivity);

            // Set after the status and buttons are updated and before the community trust check
            // starts.
            taskReady = true;

            CommunityTrustUtils.checkForCommunityTrustedApps(mActivity);
        }
    }

    /**
     * Checks only the high list for duplicates and adds the package to both the high list and
     * highRiskAppsOld.
     */
    static void addAppToHighRiskPermissionAppsList(String appPackageName)
    {
        if(!highRiskApps.contains(appPackageName) && appPackageName!=null && appPackageName.length()>0)
        {
            highRiskApps.add(appPackageName);
            highRiskAppsOld.add(appPackageName);
        }
    }

    static void addAppToModerateRiskPermissionAppsList(String appPackageName)
    {
        // Skips a package already in the high or medium list, so a package is never rated lower
        // than a level it already has.
        if(!highRiskApps.contains(appPackageName) && !mediumRiskApps.contains(appPackageName) &&  appPackageName!=null && appPackageName.length()>0)
        {
            mediumRiskApps.add(appPackageName);
            mediumRiskAppsOld.add(appPackageName);
        }
    }

    static void addAppToLowRiskPermissionAppsList(String appPackageName)
    {
        // Skips a package found in any of the three lists; low-risk packages have no "old" copy.
        if(!highRiskApps.contains(appPackageName) && !mediumRiskApps.contains(appPackageName) && !lowRiskApps.contains(appPackageName) && appPackageName!=null && appPackageName.length()>0)
        {
            lowRiskApps.add(appPackageName);
        }
    }

    /**
     * A package is a user app only when both flags are clear; a preinstalled app that was updated
     * has FLAG_UPDATED_SYSTEM_APP set and is excluded.
     */
    static boolean isUserApp(ApplicationInfo ai)
    {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }

    /**
     * The getters return the static list objects themselves, so callers that change them change
     * the scan's lists.
     */
    public static ArrayList<String> getHighRiskApps()
    {
        return highRiskApps;
    }

    public static void setHighRiskApps(ArrayList<String> highRiskApps)
    {
        GetAppsPermissionsAsynctask.highRiskApps = highRiskApps;
    }

    public static ArrayList<String> getMediumRiskApps()
    {
        return mediumRiskApps;
    }

    public static void setMediumRiskApps(ArrayList<String> mediumRiskApps) {
        GetAppsPermissionsAsynctask.mediumRiskApps = mediumRiskApps;
    }

    public static ArrayList<String> getHighRiskAppsOld() {
        return highRiskAppsOld;
    }

    public static void setHighRiskAppsOld(ArrayList<String> highRiskAppsOld) {
        GetAppsPermissionsAsynctask.highRiskAppsOld = highRiskAppsOld;
    }

    public static ArrayList<String> getMediumRiskAppsOld() {
        return mediumRiskAppsOld;
    }

    public static void setMediumRiskAppsOld(ArrayList<String> mediumRiskAppsOld) {
        GetAppsPermissionsAsynctask.mediumRiskAppsOld = mediumRiskAppsOld;
    }

    public static ArrayList<String> getLowRiskApps() {
        return lowRiskApps;
    }

    public static void setLowRiskApps(ArrayList<String> lowRiskApps) {
        GetAppsPermissionsAsynctask.lowRiskApps = lowRiskApps;
    }

    /**
     * True only after a scan has finished onPostExecute, and reset to false at the start of the
     * next one.
     */
    public static boolean isTaskReady() {
        return taskReady;
    }

    public static void setTaskReady(boolean taskReady) {
        GetAppsPermissionsAsynctask.taskReady = taskReady;
    }

    public static ArrayList<String> getAppsNamesListHigh() {
        return appsNamesListHigh;
    }

    public static void setAppsNamesListHigh(ArrayList<String> appsNamesListHigh) {
        GetAppsPermissionsAsynctask.appsNamesListHigh = appsNamesListHigh;
    }

    public static ArrayList<String> getAppsNamesListMedium() {
        return appsNamesListMedium;
    }

    public static void setAppsNamesListMedium(ArrayList<String> appsNamesListMedium) {
        GetAppsPermissionsAsynctask.appsNamesListMedium = appsNamesListMedium;
    }

    public static ArrayList<String> getAppsNamesListLow() {
        return appsNamesListLow;
    }

    public static void setAppsNamesListLow(ArrayList<String> appsNamesListLow) {
        GetAppsPermissionsAsynctask.appsNamesListLow = appsNamesListLow;
    }
}
