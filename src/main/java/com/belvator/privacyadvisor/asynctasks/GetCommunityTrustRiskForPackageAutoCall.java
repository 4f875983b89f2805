/*
 * Checks one package at a time against its Play store details page and walks a shared list of
 * packages until the list is used up. doInBackground downloads and parses the page into static
 * flags, and onPostExecute turns those flags into cache entries. It then removes the finished
 * package from the shared list, saves the list, and after a random delay starts a new task for the
 * list's last element. The walk ends when one package is left, when the "alldone" preference is no
 * longer "false", or when connectivity or the page check fails. The static fields carry the
 * current step's state between instances, so each step relies on the previous one having finished.
 */
package com.belvator.privacyadvisor.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvator.privacyadvisor.communityparser.PlaystoreParser;
import com.belvator.privacyadvisor.communityparser.config.ParserConstants;
import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;
import com.belvator.privacyadvisor.utils.CommunityTrustUtils;
import com.belvator.privacyadvisor.utils.Logger;
import com.belvator.privacyadvisor.utils.NotificationUtils;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetCommunityTrustRiskForPackageAutoCall extends AsyncTask<String, String, String> {
	
	Context globalContext;
	PlaystoreAppInfoModel playstoreAppModel;
	/**
	 * Package of the current step, set by doInBackground and read afterwards by onPostExecute and
	 * the delayed runnable.
	 */
	static String packageNameInfoToRetrieve;
	/**
	 * The work queue, shared by every task in the walk; its last element is always the next
	 * package to check, and each new task is handed this same list.
	 */
	static ArrayList<String> appsPackagesList;
	public static boolean asyncIsCanceled=false;
	
	/**
	 * Both flags are static, so doInBackground clears them at the start of every run; otherwise a
	 * previous package's result would leak into this one.
	 */
	static boolean isGoogleTrusted=false;
	static boolean isError=false;
	static int count=0;
	
	/**
	 * Built from the service context when the instance is created, so each step in the walk gets
	 * its own logger.
	 */
	Logger logger = new Logger(PlaystoreParserService.getServiceContext());
	
	public GetCommunityTrustRiskForPackageAutoCall(Context context,ArrayList<String> appsPackagesListLocal){
		this.globalContext=context;
		appsPackagesList=appsPackagesListLocal;
	}
	
	@Override
	protected String doInBackground(String... params) {
		packageNameInfoToRetrieve=params[0];
		isGoogleTrusted=false;
		isError=false;
		count++;

		if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())){
			 // Any exception while fetching or parsing is swallowed; the flags then stay at their
			 // reset values, and playstoreAppModel stays null if the failure came before it was
			 // built, so onPostExecute treats the package as not trusted and still advances the
			 // queue.
			 try {
	                // A 30 second timeout and a fixed desktop user-agent; hl=en pins the page
	                // language so the install-count text has a predictable format.
	                Document doc = Jsoup
	                        .connect(
	                                "https://play.google.com/store/apps/details?id="
	                                		+packageNameInfoToRetrieve+"&hl=en").timeout(30000)
	                        .userAgent(
	                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
	                        .referrer("http://www.google.com").get();
	               
	                // Fallback value; "0" holds a single zero, so it can never pass the
	                // more-than-five-zeros test below.
	                String numberOfPlaystoreAppInstalls="0";
				if (doc.select("div[itemprop=numDownloads]")!=null) {
	                	
	                	// Takes only the element's own text, not the text of its children.
	                	numberOfPlaystoreAppInstalls=doc.select("div[itemprop=numDownloads]").first().ownText();
	            		
	            }
	                
	                playstoreAppModel=new PlaystoreAppInfoModel();
	                playstoreAppModel.setAppPackageName(packageNameInfoToRetrieve);
	                playstoreAppModel.setNumberOfPlaystoreAppInstalls(numberOfPlaystoreAppInstalls.toString());

				// more than five zeros in the (upper bound of the) install count marks the app as trusted
				String nrOfInstalls = playstoreAppModel.getNumberOfPlaystoreAppInstalls();
				// Worked examples: "1,000,000 - 5,000,000" keeps " 5,000,000" after the dash,
				// which has 6 zeros, so the package is trusted; "100,000 - 500,000" keeps "
				// 500,000", which has 5 zeros, so it is not; a value with no dash is counted as a
				// whole.
				if (nrOfInstalls != null && nrOfInstalls.length() > 0) {
					if (nrOfInstalls.contains("-")) {
						nrOfInstalls = nrOfInstalls.substring((nrOfInstalls.indexOf("-") + 1), nrOfInstalls.length());
						int zeros=countOccurrences(nrOfInstalls, '0');
						if (zeros > 5) {
							isGoogleTrusted=true;
						}
					} else {
						int zeros=countOccurrences(nrOfInstalls, '0');
						if(zeros > 5){
							isGoogleTrusted=true;
						}
					}
				}

				// A non-empty error section (for example, a package with no store page) sets
				// isError, and onPostExecute then cancels without touching the queue.
				Elements errorTextElement = doc.select("div[id=error-section]");
				if(errorTextElement.hasText()){
					isError=true;
				}

	                
	        }
	        catch(Exception e)
	        {
	        }
		}else{
			// Cancelling from inside doInBackground means AsyncTask will not call onPostExecute,
			// so the walk stops here, and the service is stopped as well.
			cancel(true);
			PlaystoreParser.stopCommunityService(globalContext);
		}
		
		// The package name is returned whatever happened; the outcome travels through the static
		// flags, not the return value.
		return packageNameInfoToRetrieve;
	}
	
	@Override
	protected void onPostExecute(String packageName){
		super.onPostExecute(packageName);
		// Connectivity is checked again because time has passed since the fetch.
		if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext()) && !isError){
			// A missing model or a missing install count both force a "not trusted" result.
			if(playstoreAppModel!=null){
				if(playstoreAppModel.getNumberOfPlaystoreAppInstalls()==null){
					isGoogleTrusted=false;
				}
			}else{
				isGoogleTrusted=false;
			}

			if (isGoogleTrusted){
				// add the package to the google trusted cache
				// Read, append once, then write back the whole list, because the cache write
				// replaces the stored table.
				ArrayList<String> googleTrusted = PrivacyCacheUtils.readGoogleTrustedAppsListCache();
				if(googleTrusted!=null){
					if(!googleTrusted.contains(packageNameInfoToRetrieve)) {
						googleTrusted.add(packageNameInfoToRetrieve);
						PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrusted);
					}
				}else{
					googleTrusted=new ArrayList<>();
					if(!googleTrusted.contains(packageNameInfoToRetrieve)){
						googleTrusted.add(packageNameInfoToRetrieve);
						PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrusted);
					}
				}

				// The trusted branch and the else-if branch below advance the queue the same way;
				// the trusted branch also writes to the log and stops the service when offline.
				if(appsPackagesList!=null){
					// With more than one entry, the current package is removed by value and the
					// new last element becomes the next one to check.
					if(appsPackagesList.size()>1){
						if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext()) && !isError){
							appsPackagesList.remove(packageNameInfoToRetrieve);
							PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
						}else{
							cancel(true);
						}

						Random rn = new Random();
						// nextInt gives 0 to DELAY_MAX-DELAY_MIN-1, so the delay falls in
						// [DELAY_MIN, DELAY_MAX); with a minimum of 2000 and a maximum of 5000 it
						// would fall between 2000 and 4999 milliseconds.
						int dynamicDelay =  rn.nextInt(ParserConstants.DELAY_MAX - ParserConstants.DELAY_MIN) + ParserConstants.DELAY_MIN;

						Log.d("SERVICE_COMM_PLAY", "delay to next check " + String.valueOf(dynamicDelay));
						logger.addRecordToLog("delay to next check " + String.valueOf(dynamicDelay));

						// onPostExecute runs on the main thread, so this Handler posts the next
						// step to the main looper.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								// Once "alldone" is "true", any runnable that is still pending
								// does nothing; matches("false") only passes for the exact text
								// "false".
								if (PreferenceManager.getDefaultSharedPreferences(PlaystoreParserService.getServiceContext()).getString("alldone","false").matches("false")) {
									// A package in the verified list is not fetched again.
									if (!isPackageInWhitelist(appsPackagesList.get((appsPackagesList.size() - 1)))) {
										if (CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())) {
											// The next task gets the same list object, so removals
											// made in later steps stay visible to the whole walk.
											new GetCommunityTrustRiskForPackageAutoCall(globalContext, appsPackagesList).execute(appsPackagesList.get((appsPackagesList.size() - 1)));
											Log.d("SERVICE_COMM_PLAY", "COMMUNITY CHECKS FOR " + appsPackagesList.get((appsPackagesList.size() - 1)));
											logger.addRecordToLog("COMMUNITY CHECKS FOR " + appsPackagesList.get((appsPackagesList.size() - 1)));
										} else {
											cancel(true);
											PlaystoreParser.stopCommunityService(globalContext);
										}
									} else {
										// The runnable passes itself so that the same checks run
										// again at once for the new last element.
										skipCheckedPackage(this);
									}
								};
							}
						}, dynamicDelay);

					}else{
						// Only the last remaining package reaches this branch; the finish
						// notification and the "alldone" flag are set only when online.
						if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())){
							Log.d("FINISH_COMM", "All apps checked with community!!!Show notification!");
							logger.addRecordToLog("All apps checked with community!Stopping service!");
							NotificationUtils.showFinishInDeepScanNotification(PlaystoreParserService.getServiceContext());
							PreferenceManager.getDefaultSharedPreferences(PlaystoreParserService.getServiceContext()).edit().putString("alldone", "true").apply();
						}
					}
				}

			}else if(appsPackagesList!=null){
				if(appsPackagesList.size()>1){
					if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext()) && !isError){
						appsPackagesList.remove(packageNameInfoToRetrieve);
						PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
					}else{
						cancel(true);
					}

					Random rn = new Random();
					int dynamicDelay =  rn.nextInt(ParserConstants.DELAY_MAX - ParserConstants.DELAY_MIN) + ParserConstants.DELAY_MIN;

					Log.d("SERVICE_COMM_PLAY", "delay to next check " + String.valueOf(dynamicDelay));

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							if (PreferenceManager.getDefaultSharedPreferences(PlaystoreParserService.getServiceContext()).getString("alldone","false").matches("false")) {
								if (!isPackageInWhitelist(appsPackagesList.get((appsPackagesList.size() - 1)))) {
									if (CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())) {
										new GetCommunityTrustRiskForPackageAutoCall(globalContext, appsPackagesList).execute(appsPackagesList.get((appsPackagesList.size() - 1)));
										Log.d("SERVICE_COMM_PLAY", "COMMUNITY CHECKS FOR " + appsPackagesList.get((appsPackagesList.size() - 1)));
									} else {
										cancel(true);
									}
								} else {
									skipCheckedPackage(this);
								}
							}
						}
					}, dynamicDelay);

				}else{
					// Unlike the trusted branch, this path finishes without checking connectivity
					// first.
					Log.d("FINISH_COMM", "All apps checked with community!!!Show notification!");
					NotificationUtils.showFinishInDeepScanNotification(PlaystoreParserService.getServiceContext());
					PreferenceManager.getDefaultSharedPreferences(PlaystoreParserService.getServiceContext()).edit().putString("alldone", "true").apply();
				}
			}
			
		}else{
			// When offline or on a store error page, nothing is removed and no next step is
			// scheduled, so the walk halts at this package.
			cancel(true);
		}
		
		
	}
	
	/**
	 * The last package is already checked: it is dropped and the walk goes on at once, or, when it
	 * was the only one left, the walk is finished.
	 */
	private static void skipCheckedPackage(Runnable walk) {
		// Posting the runnable instead of calling run() turns each skip into a separate
		// main-thread message rather than a nested call.
		if (appsPackagesList.size() > 1) {
			appsPackagesList.remove(appsPackagesList.size() - 1);
			PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
			new Handler().post(walk);
		} else {
			NotificationUtils.showFinishInDeepScanNotification(PlaystoreParserService.getServiceContext());
			PreferenceManager.getDefaultSharedPreferences(PlaystoreParserService.getServiceContext()).edit().putString("alldone", "true").apply();
		}
	}

	/**
	 * Returns false both when the verified cache is null and when the package is missing from it.
	 */
	public static boolean isPackageInWhitelist(String packageName){
		boolean exists=false;
		ArrayList<String> whiteList = PrivacyCacheUtils.readVerifiedAppsListCache();
		
		if(whiteList!=null){
			if(whiteList.contains(packageName)){
				exists=true;
			}else {
				exists = false;
			}
		}
		
		return exists;
	}

	/**
	 * Linear count of one character; an empty string gives 0.
	 */
	public static int countOccurrences(String haystack, char needle)
	{
		int count = 0;
		for (int i=0; i < haystack.length(); i++)
		{
			if (haystack.charAt(i) == needle)
			{
				count++;
			}
		}
		return count;
	}

}
