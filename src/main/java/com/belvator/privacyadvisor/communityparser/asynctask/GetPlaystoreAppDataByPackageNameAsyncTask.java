/*
 * Fetches the Play Store details page for one package off the main thread and scrapes its name,
 * update date, version, install count, size and required Android version. It marks the package as
 * trusted by Google when its install count has more than five zeros. On the main thread it then
 * appends the result to the verified-apps cache and fires PlaystoreParser's update callback, or
 * fires the error callback when nothing usable was scraped. After a success that reached the
 * verified cache, and after any failure, the package is whitelisted in PlaystoreParserService and
 * removed from the cached to-check list while a connection is available. An empty list then
 * triggers the completion notification.
 */
package com.belvator.privacyadvisor.communityparser.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvator.privacyadvisor.communityparser.PlaystoreParser;
import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;
import com.belvator.privacyadvisor.communityparser.utils.CacheUtils;
import com.belvator.privacyadvisor.utils.CommunityTrustUtils;
import com.belvator.privacyadvisor.utils.NotificationUtils;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GetPlaystoreAppDataByPackageNameAsyncTask extends AsyncTask<String, String, String> {

  Context globalContext;
  /**
   * Set only in doInBackground once the page is parsed; it stays null if the fetch throws first,
   * which onPostExecute treats as failure.
   */
  PlaystoreAppInfoModel playstoreAppModel;
  String packageNameInfoToRetrieve;

  public GetPlaystoreAppDataByPackageNameAsyncTask(Context context) {
    this.globalContext = context;
  }

  @Override
  protected String doInBackground(String... params) {
    // Each value starts as "0" and keeps it when its element is missing, so a missing field is
    // stored as "0" rather than null.
    String officialPlaystoreAppName = "0";
    String lastPlaystoreAppUpdateDate = "0";
    String currentPlaystoreAppVersion = "0";
    String numberOfPlaystoreAppInstalls = "0";
    String sizeOfPlaystoreApp = "0";
    String requiredAndroidPlaystoreAppData = "0";
    Document doc = null;

    // Each task keeps its own package, so a second task started before this one finishes does
    // not change the package this one reports.
    packageNameInfoToRetrieve = params[0];

    try {

      // Blocking fetch with a 30 second timeout; hl=en asks for the English page. Any failure
      // here, such as a timeout or HTTP error, jumps to the catch with playstoreAppModel still
      // null.
      doc = Jsoup.connect("https://play.google.com/store/apps/details?id="
          + packageNameInfoToRetrieve
          + "&hl=en")
          .timeout(30000)
          .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
          .referrer("http://www.google.com")
          .get();

      // Each field takes the own text of the first element with the given itemprop, leaving out
      // text of child elements; the selector runs twice, once to test and once to read.
      if(doc.select("span[itemprop=name]").first() !=null) officialPlaystoreAppName = doc.select("span[itemprop=name]").first().ownText();

      if(doc.select("div[itemprop=datePublished]").first() !=null )lastPlaystoreAppUpdateDate = doc.select("div[itemprop=datePublished]").first().ownText();

      if(doc.select("div[itemprop=softwareVersion]").first() !=null) currentPlaystoreAppVersion = doc.select("div[itemprop=softwareVersion]").first().ownText();

      if(doc.select("div[itemprop=numDownloads]").first() !=null) numberOfPlaystoreAppInstalls = doc.select("div[itemprop=numDownloads]").first().ownText();

      if(doc.select("div[itemprop=fileSize]").first()!=null) sizeOfPlaystoreApp = doc.select("div[itemprop=fileSize]").first().ownText();

      if(doc.select("div[itemprop=operatingSystems]").first()!=null) requiredAndroidPlaystoreAppData = doc.select("div[itemprop=operatingSystems]").first().ownText();


      // A fresh model per task; once it is assigned, an exception later in the trust check still
      // leaves it set, so onPostExecute takes the success path.
      playstoreAppModel =new PlaystoreAppInfoModel();
      playstoreAppModel.setAppPackageName(packageNameInfoToRetrieve);
      playstoreAppModel.setOfficialPlaystoreAppName(officialPlaystoreAppName.toString());
      playstoreAppModel.setLastPlaystoreAppUpdateDate(lastPlaystoreAppUpdateDate.toString());
      playstoreAppModel.setCurrentPlaystoreAppVersion(currentPlaystoreAppVersion.toString());
      playstoreAppModel.setNumberOfPlaystoreAppInstalls(numberOfPlaystoreAppInstalls.toString());
      playstoreAppModel.setSizeOfPlaystoreApp(sizeOfPlaystoreApp.toString());
      playstoreAppModel.setRequiredAndroidPlaystoreAppData(requiredAndroidPlaystoreAppData.toString());

      // Google Trust method
        String nrOfInstalls = playstoreAppModel.getNumberOfPlaystoreAppInstalls();
        if(nrOfInstalls !=null && nrOfInstalls.length() >0){

          // For a range only the part after the dash is counted, so the lower bound's zeros do not
          // add to the total. Example: "10,000,000 - 20,000,000" gives " 20,000,000" with seven
          // zeros, so the app is trusted.
          if(nrOfInstalls.contains("-")){ //10.000.000 - 20.000.000
            // get last range only and find the ['0'] because there are more zeros
            String lastRange = nrOfInstalls.substring(nrOfInstalls.indexOf("-") + 1,nrOfInstalls.length());

            // More than five zeros means at least a million in the usual notation: "1,000,000+"
            // has six and passes, "500,000+" has five and does not. The default "0" never passes.
            if(countOccurrences(lastRange,'0') > 5){
              Log.d("SERVICE_COMM_PLAY", "COMMUNITY CHECKS FOR "+packageNameInfoToRetrieve+" is GOOGLE TRUSTED");
              // Reads the trusted list from cache, adds the package only if absent and writes back
              // only when it changed; a null cache starts a new list.
              ArrayList<String> googleTrustedList = PrivacyCacheUtils.readGoogleTrustedAppsListCache();
              if(googleTrustedList!=null){
                if(!googleTrustedList.contains(packageNameInfoToRetrieve)){
                  googleTrustedList.add(packageNameInfoToRetrieve);
                  PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrustedList);
                }
              }else {
                googleTrustedList =new ArrayList<>();
                if(!googleTrustedList.contains(packageNameInfoToRetrieve)){
                  googleTrustedList.add(packageNameInfoToRetrieve);
                  PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrustedList);
                }
              }
            }
          } else {
            // one range
            if(countOccurrences(nrOfInstalls,'0') > 5){
              // Single value with no dash: the whole text is counted, e.g. "5,000,000+" has six
              // zeros and is trusted.
              Log.d("SERVICE_COMM_PLAY", "COMMUNITY CHECKS FOR "+packageNameInfoToRetrieve+" is GOOGLE TRUSTED");
              ArrayList<String> googleTrustedList = PrivacyCacheUtils.readGoogleTrustedAppsListCache();
              if(googleTrustedList!=null){
                if(!googleTrustedList.contains(packageNameInfoToRetrieve)){
                  googleTrustedList.add(packageNameInfoToRetrieve);
                  PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrustedList);
                }
              }else {
                googleTrustedList =new ArrayList<>();
                if(!googleTrustedList.contains(packageNameInfoToRetrieve)){
                  googleTrustedList.add(packageNameInfoToRetrieve);
                  PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrustedList);
                }
              }
            }
          }
        }
    } catch (Exception e) {

      // Returns the package name even on failure; onPostExecute decides success from
      // playstoreAppModel, not from this value.
      return packageNameInfoToRetrieve;
    }

    return packageNameInfoToRetrieve;
  }

  /**
   * Runs on the main thread after doInBackground and takes one of three paths: a model with name
   * and install count set, a model with either of them missing, or no model at all.
   */
  @Override
  protected void onPostExecute(String packageName) {
    super.onPostExecute(packageName);

    if (playstoreAppModel != null) {

      if (playstoreAppModel.getOfficialPlaystoreAppName() != null && playstoreAppModel.getNumberOfPlaystoreAppInstalls() !=null) {

        Log.d("SEVICE_COMM_PLAY", "App Name: " + playstoreAppModel.getOfficialPlaystoreAppName());
        Log.d("SEVICE_COMM_PLAY", "App Version: " + playstoreAppModel.getCurrentPlaystoreAppVersion());
        Log.d("SEVICE_COMM_PLAY", "App Size: " + playstoreAppModel.getSizeOfPlaystoreApp());
        Log.d("SEVICE_COMM_PLAY", "Min Android Required: " + playstoreAppModel.getRequiredAndroidPlaystoreAppData());
        Log.d("SEVICE_COMM_PLAY", "App Nr Of Downloads: " + playstoreAppModel.getNumberOfPlaystoreAppInstalls());
        Log.d("SEVICE_COMM_PLAY", "App Last Updated: " + playstoreAppModel.getLastPlaystoreAppUpdateDate());


            // The model is appended and the whole list written back. If this read returns null,
            // nothing is cached, the to-check list is left as is and the update callback is not
            // fired.
            ArrayList<PlaystoreAppInfoModel> appsModelList = CacheUtils.readPlaystoreVerifiedAppsListFromCache();
            if (appsModelList != null) {
              appsModelList.add(playstoreAppModel);
              CacheUtils.writePlaystoreVerifiedAppsListListToCache(appsModelList);

              Log.d("SEVICE_COMM_PLAY", "ADDING TO CACHE ");
              Log.d("SEVICE_COMM_PLAY", "App Name: " + playstoreAppModel.getAppPackageName());
              Log.d("SEVICE_COMM_PLAY", "Downloads: " + playstoreAppModel.getNumberOfPlaystoreAppInstalls());

              // Remove the checked package from the list of apps still to check
              if(PrivacyCacheUtils.readCommunityToCheckAppsListCache() !=null && PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() > 0){
                ArrayList<String> appsPackagesList = PrivacyCacheUtils.readCommunityToCheckAppsListCache();
                // Removal happens only while online, so a package checked offline stays queued.
                // The whitelist check lets only the first finished task for a package remove it
                // and run the completion test. The to-check list is re-read from cache at each
                // step instead of reusing one copy.
                if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())){
                  if(!PlaystoreParserService.isPackageInWhitelist(packageNameInfoToRetrieve)){
                    PlaystoreParserService.addCheckedAppToWhitelist(packageNameInfoToRetrieve);
                    if(appsPackagesList.contains(packageNameInfoToRetrieve)) {
                      appsPackagesList.remove(packageNameInfoToRetrieve);
                      PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
                    }
                    Log.d("SEVICE_COMM_PLAY", "Removing "+packageNameInfoToRetrieve+" !");
                    Log.d("SEVICE_COMM_PLAY", "TOTAL APPS LEFT TO SCAN " +String.valueOf(PrivacyCacheUtils.readCommunityToCheckAppsListCache().size())+" !");
                    // Passes the size after the write, so the completion test fires when this
                    // package was the last one.
                    doneWithCommunityTrustChecks(PrivacyCacheUtils.readCommunityToCheckAppsListCache().size());

                  }
                }
              }

              if (PlaystoreParser.getGlobalCallback() != null) {
                PlaystoreParser.getGlobalCallback().onPlaystoreAppsCacheInfoUpdated(playstoreAppModel);
              }
            }

      } else {
          // Same removal as the success path: a page with no name or install count is still
          // counted as checked, then the error callback fires.
          Log.d("SEVICE_COMM_PLAY", "Cannot retrieve Playstore app data for " + packageNameInfoToRetrieve + " !");
          if(PrivacyCacheUtils.readCommunityToCheckAppsListCache() !=null && PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() > 0){
            ArrayList<String> appsPackagesList = PrivacyCacheUtils.readCommunityToCheckAppsListCache();
            if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())){
              if(!PlaystoreParserService.isPackageInWhitelist(packageNameInfoToRetrieve)){
                PlaystoreParserService.addCheckedAppToWhitelist(packageNameInfoToRetrieve);
                if(appsPackagesList.contains(packageNameInfoToRetrieve)) {
                  appsPackagesList.remove(packageNameInfoToRetrieve);
                  PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
                }
                Log.d("SEVICE_COMM_PLAY", "Removing "+packageNameInfoToRetrieve+" !");
                Log.d("SEVICE_COMM_PLAY", "TOTAL APPS LEFT TO SCAN " +String.valueOf(PrivacyCacheUtils.readCommunityToCheckAppsListCache().size())+" !");
                doneWithCommunityTrustChecks(PrivacyCacheUtils.readCommunityToCheckAppsListCache().size());
              }
            }
          }
        if (PlaystoreParser.getGlobalErrorCallback() != null)
          PlaystoreParser.getGlobalErrorCallback().onPlaystoreAppsError();
      }
    } else {
      // Reached when the fetch or parse threw before the model was built; while online the package
      // is likewise marked checked, so a failing page does not stay queued.
      Log.d("SEVICE_COMM_PLAY", "Cannot retrieve Playstore app data for " + packageNameInfoToRetrieve + " !");
        if(PrivacyCacheUtils.readCommunityToCheckAppsListCache() !=null && PrivacyCacheUtils.readCommunityToCheckAppsListCache().size() > 0){
          ArrayList<String> appsPackagesList = PrivacyCacheUtils.readCommunityToCheckAppsListCache();
          if(CommunityTrustUtils.isInternetAvailable(PlaystoreParserService.getServiceContext())){
            if(!PlaystoreParserService.isPackageInWhitelist(packageNameInfoToRetrieve)){
              PlaystoreParserService.addCheckedAppToWhitelist(packageNameInfoToRetrieve);
              if(appsPackagesList.contains(packageNameInfoToRetrieve)) {
                appsPackagesList.remove(packageNameInfoToRetrieve);
                PrivacyCacheUtils.writeCommunityToCheckAppsListCache(appsPackagesList);
              }
              Log.d("SEVICE_COMM_PLAY", "Removing "+packageNameInfoToRetrieve+" !");
              Log.d("SEVICE_COMM_PLAY", "TOTAL APPS LEFT TO SCAN " +String.valueOf(PrivacyCacheUtils.readCommunityToCheckAppsListCache().size())+" !");
              doneWithCommunityTrustChecks(PrivacyCacheUtils.readCommunityToCheckAppsListCache().size());
            }
          }
        }
      if (PlaystoreParser.getGlobalErrorCallback() != null)
        PlaystoreParser.getGlobalErrorCallback().onPlaystoreAppsError();
    }
  }


  // When no apps are left to check, notify the user and remember that all checks are done
  private static void doneWithCommunityTrustChecks(int size) {
    // Only an exactly empty list counts as done; the flag is stored as the string "true" under
    // "alldone" in the default shared preferences, and apply() writes it asynchronously.
    if(size ==0){
      Log.d("FINISH_COMM","All apps checked with community!!!"+"Show notification!");
      NotificationUtils.showFinishInDeepScanNotification(PlaystoreParserService.getServiceContext());
      PreferenceManager.getDefaultSharedPreferences(PlaystoreParserService.getServiceContext()).edit().putString("alldone", "true").apply();
    }
  }


  /**
   * Linear count of one character in the string; an empty string gives 0 and a null string throws
   * NullPointerException.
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
