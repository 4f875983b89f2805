/*
 * Runs as an Android service that works through a list of pending package names kept by
 * PrivacyCacheUtils. Each start command reloads that list into a static field, drops packages
 * already stored in CacheUtils' checked-apps file, and writes the reduced list back. It then hands
 * the last remaining package to an async task unless that package is in the verified list. The
 * static context set in onCreate is also read by CacheUtils to find its cache directory, so the
 * service must be created before CacheUtils is first used. When no network is available, the
 * service sends a STOP_FOREGROUND intent back to itself.
 */
package com.belvator.privacyadvisor.communityparser.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.asynctasks.GetCommunityTrustRiskForPackageAutoCall;
import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.communityparser.utils.CacheUtils;
import com.belvator.privacyadvisor.utils.CommunityTrustUtils;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import java.util.ArrayList;

/**
 * Each start reads the pending package list, removes packages already in the checked-apps cache,
 * and scans the last remaining package if the "alldone" preference is still "false". A
 * STOP_FOREGROUND start with pending packages only stops the service.
 */
public class PlaystoreParserService extends Service {

	public static boolean start = false;
	/**
	 * Set in onCreate and read through getServiceContext by CacheUtils and the network check; it
	 * stays null until the service has been created.
	 */
	public static Context serviceContext;
	/**
	 * Replaced on every start command by the freshly read pending list, so outside readers see the
	 * latest copy.
	 */
	public static ArrayList<String> appsPackagesList;

	public PlaystoreParserService(){

	}

	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null or empty pending list, or a null intent, skips all work and falls through to
		// START_STICKY.
		appsPackagesList = PrivacyCacheUtils.readCommunityToCheckAppsListCache();			
		if((appsPackagesList != null) && (appsPackagesList.size()>0) && (intent != null)){
		// The alldone value is kept as a string and matches tests it as a regular expression
		// against "false"; a missing key defaults to "false", so the notification starts until
		// something stores another value.
		if (intent.getAction().equals("START_FOREGROUND")
				&& PreferenceManager.getDefaultSharedPreferences(getServiceContext()).getString("alldone", String.valueOf(false)).matches(String.valueOf(false))) {
			
			Intent notificationIntent = new Intent(this, MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes repeated starts reuse one
			// PendingIntent that opens MainActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mNotifyBuilder;
			mNotifyBuilder =  new NotificationCompat.Builder(this);

			mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
			mNotifyBuilder.setTicker("Privacy Advisor Community Scan Running");
			mNotifyBuilder.setContentTitle("Privacy Advisor!");
			mNotifyBuilder.setContentText("Community Scan Running!");
			mNotifyBuilder.setContentIntent(pendingIntent);
			// Ongoing keeps the notification from being swiped away during the scan, and
			// only-alert-once avoids repeated alerts when it is rebuilt.
			mNotifyBuilder.setOngoing(true);
			mNotifyBuilder.setOnlyAlertOnce(true);
			Notification notification = mNotifyBuilder.build();


			// Id 101 ties the notification to this service, so stopForeground(true) later removes
			// it.
			startForeground(101,
					notification);

		} if (intent.getAction().equals("STOP_FOREGROUND")) {
			 
            // Reached only for STOP_FOREGROUND, since this test is not an else; a START_FOREGROUND
            // start, even one that skipped startForeground, goes on to the cache check.
            stopForeground(true);
            stopSelf();
            // A stop only stops; scanning here would send the next stop while offline.
            return Service.START_NOT_STICKY;
		}
	
		/*** Checking if already in community cache ***/

		if ((appsPackagesList != null) && (appsPackagesList.size()>0)) {
			// The bound is rechecked on each pass because removals shrink the list.
			for (int i=0; i<appsPackagesList.size(); i++){
			// The cache file is reread for every index; the reader returns an empty list instead
			// of null when the file is missing or unreadable, so the inner loop then does nothing.
			ArrayList<PlaystoreAppInfoModel> localCheckedAppsList = CacheUtils
					.readPlaystoreVerifiedAppsListFromCache();
			for (PlaystoreAppInfoModel playstoreAppInfo : localCheckedAppsList) {
				if (playstoreAppInfo.getAppPackageName().equals(appsPackagesList.get(i))) {
					appsPackagesList.remove(appsPackagesList.get(i));
					// the next package has moved to index i, check it again
					i--;
					break;
				}
			}
			
			// Writes the reduced list back after every index rather than once at the end.
			PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
			}

			/*** If not done yet, scan the last pending app ***/

			if ((appsPackagesList.size()>0) && PreferenceManager.getDefaultSharedPreferences(getServiceContext()).getString("alldone", String.valueOf(false)).matches(String.valueOf(false))) {
				// Example: with pending [a, b, c] after filtering, c is chosen; the task also
				// receives the whole list.
				boolean isWhiteListed = isPackageInWhitelist(appsPackagesList.get(appsPackagesList.size()-1));
				if (!isWhiteListed) {
					
					// Without network no task starts; the self-sent STOP_FOREGROUND intent removes
					// the notification and stops the service.
					if (CommunityTrustUtils.isInternetAvailable(serviceContext)){
					GetCommunityTrustRiskForPackageAutoCall getCommunityTrustRiskForPackage = new GetCommunityTrustRiskForPackageAutoCall(serviceContext, appsPackagesList);
					getCommunityTrustRiskForPackage.execute(appsPackagesList.get(appsPackagesList.size()-1));
				
				} else {
					Intent stopintent = new Intent(serviceContext, PlaystoreParserService.class);
	                stopintent.setAction("STOP_FOREGROUND");
	                serviceContext.startService(stopintent);
				}
		
				}
			}
		} 
	}
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// may deliver a null intent, which the first condition skips.
		return Service.START_STICKY;
		}
	
	/**
	 * Appends without a duplicate check, so a package can be stored more than once;
	 * isPackageInWhitelist only uses contains, so duplicates don't change its answer.
	 */
	public static void addCheckedAppToWhitelist(String appPackageName) {
		ArrayList<String> verifiedAppsListCache = PrivacyCacheUtils.readVerifiedAppsListCache();
		if (verifiedAppsListCache != null) {
				/*
				 * If Exists in Cache then updates it
				 */
				verifiedAppsListCache.add(appPackageName);
				PrivacyCacheUtils.writeVerifiedAppsListCache(verifiedAppsListCache);
		} else {
				/*
				 * If not Exists in Cache then create a new one
				 */
				verifiedAppsListCache = new ArrayList<String>();
				verifiedAppsListCache.add(appPackageName);
				PrivacyCacheUtils.writeVerifiedAppsListCache(verifiedAppsListCache);
			}
	}

	
	/**
	 * Returns false when the verified-list cache is missing.
	 */
	public static boolean isPackageInWhitelist (String packageName) {
		/*
		 * If previous cache available get it
		 */
		ArrayList<String> verifiedAppsListCache = PrivacyCacheUtils.readVerifiedAppsListCache();
		boolean isWhiteListed = false;
		if ((verifiedAppsListCache != null) && (verifiedAppsListCache.contains(packageName)))
			isWhiteListed = true;
		
		return isWhiteListed;
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		serviceContext = this;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't supported; work is driven only through startService with an action.
		return null;
	}

	public static Context getServiceContext() {
		return serviceContext;
	}

	public static void setServiceContext(Context serviceContext) {
		PlaystoreParserService.serviceContext = serviceContext;
	}
	public static ArrayList<String> getAppsPackagesList() {
		return appsPackagesList;
	}

	public static void setAppsPackagesList(ArrayList<String> appsPackagesList) {
		PlaystoreParserService.appsPackagesList = appsPackagesList;
	}

}
