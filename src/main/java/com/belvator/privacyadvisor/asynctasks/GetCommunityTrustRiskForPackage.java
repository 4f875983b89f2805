/*
 * Checks one package on the Google Play details page: it fetches the page with Jsoup, reads the
 * install count text, and treats the package as trusted when that count has more than five zeros.
 * doInBackground does the network fetch and sets isGoogleTrusted and playstoreAppModel on this
 * instance. onPostExecute, on the UI thread, either adds the package to the cached trusted list
 * and shows a notification, or passes it to PackageInstalledReceiver.calculateLocalRiskForPackage.
 * Any exception before the model is built leaves it null, so the local risk path runs.
 */
package com.belvator.privacyadvisor.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.receivers.PackageInstalledReceiver;
import com.belvator.privacyadvisor.utils.NotificationUtils;
import com.belvator.privacyadvisor.utils.PrivacyCacheUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GetCommunityTrustRiskForPackage extends AsyncTask<String, String, String>
{
    /**
     * Per-instance results written in doInBackground and read in onPostExecute.
     */
    String packageNameInfoToRetrieve;

    boolean isGoogleTrusted=false;

    Context globalContext;

    PlaystoreAppInfoModel playstoreAppModel;

    public GetCommunityTrustRiskForPackage(Context context)
    {
        globalContext = context ;
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Each task keeps its own package name and trust result, so overlapping runs do not mix.
        packageNameInfoToRetrieve = params[0];

        isGoogleTrusted = false;

        try
        {
            // Waits up to 30 seconds; hl=en asks for the English page so the install count is
            // written with digits and separators as counted below.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageNameInfoToRetrieve + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();

            String numberOfPlaystoreAppInstalls = "0";

            // If no element matches, first() returns null and ownText throws, which the catch
            // below absorbs with isGoogleTrusted still false.
            if(doc.select("div[itemprop=numDownloads]")!=null)
            {
                numberOfPlaystoreAppInstalls = doc.select("div[itemprop=numDownloads]").first().ownText();
            }


            playstoreAppModel = new PlaystoreAppInfoModel();
            playstoreAppModel.setAppPackageName(packageNameInfoToRetrieve);
            playstoreAppModel.setNumberOfPlaystoreAppInstalls(numberOfPlaystoreAppInstalls.toString());

            String nrOfInstalls = playstoreAppModel.getNumberOfPlaystoreAppInstalls();

            if(nrOfInstalls!=null && nrOfInstalls.length()>0)
            {
                //judge isGoogleTrusted according to number of installs

                if(nrOfInstalls.contains("-"))
                {
                    int formStart = nrOfInstalls.indexOf("-");

                    String till= nrOfInstalls.substring(formStart+1 ,nrOfInstalls.length());

                    if(countOccurrences(till,'0')>5)
                    {
                        isGoogleTrusted = true;
                    }
                }
                else
                {
                    // A single value such as "1,000,000+" has six zeros and is trusted, while
                    // "500,000+" has five and is not.
                    if(countOccurrences(nrOfInstalls,'0')>5)
                    {
                        isGoogleTrusted = true;
                    }
                }
            }

        }
        catch (Exception e)
        {

        }
        // The package name is passed on to onPostExecute, which reads the same value from the
        // field.
        return packageNameInfoToRetrieve;
    }

    @Override
    protected void onPostExecute(String packageName)
    {
        super.onPostExecute(packageName);

        //treat the package as not trusted when no play store information was retrieved
        if(playstoreAppModel!=null)
        {
            if(playstoreAppModel.getNumberOfPlaystoreAppInstalls()==null)
            {
                isGoogleTrusted = false;
            }
        }
        else
        {
            isGoogleTrusted = false;
        }

        // Trusted packages are added to the cached list once and reported to the user; others go
        // to the local risk calculation.
        if (isGoogleTrusted) //Marked as trusted by Google Play
        {
            ArrayList<String> googleTrusted = PrivacyCacheUtils.readGoogleTrustedAppsListCache();

            // If  we have a google trusted apps list cache and the current package is not inside that list add it
            if(googleTrusted!=null)
            {
                if(!googleTrusted.contains(packageNameInfoToRetrieve))
                {
                    googleTrusted.add(packageNameInfoToRetrieve);

                    PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrusted);
                }
            }
            //Otherwise create a list and add the first item
            else
            {
                googleTrusted = new ArrayList<>();

                if(!googleTrusted.contains(packageNameInfoToRetrieve))
                {
                    googleTrusted.add(packageNameInfoToRetrieve);

                    PrivacyCacheUtils.writeGoogleTrustedListCache(googleTrusted);
                }
            }

            //Mark the package as added for the main screen and notify the user
            if(MainActivity.getGlobalInstance()!=null)
                MainActivity.setIntentPackageAction("PACKAGE_ADDED");

            // Shown for every trusted package, even when it was already in the cached list.
            NotificationUtils.showNewAppCommunityScanNotification(globalContext, packageNameInfoToRetrieve);
        }
        else
        {
            // Runs for untrusted packages and whenever the page could not be fetched or parsed.
            PackageInstalledReceiver.calculateLocalRiskForPackage(globalContext, packageNameInfoToRetrieve);
        }
    }

    /**
     * Counts matches by scanning every character once; an empty string gives 0.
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
