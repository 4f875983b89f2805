/*
 * Asks the license server for the account's product status using the stored email and password,
 * then routes the app by the answer. doInBackground takes its activity from MainActivity, posts
 * the request and returns the response body, or null on a non-200 status or an I/O failure.
 * onPostExecute hands that result to the static checkProductStatusFlow, which wraps it in
 * AccountStatusUtils. The flow then runs a chain of separate checks that can wipe preferences,
 * restart at the splash screen, open the invalid-license or renew screens, and record trial or
 * full state. The isValid preference acts as a marker between the renew screen and a later valid
 * result.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.wizard.LicenseNotValidActivity;
import com.belvator.privacyadvisor.wizard.RenewLicenseActivity;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.customhtppsclient.AccountStatusUtils;
import com.belvator.privacyadvisor.wizard.customhtppsclient.CustomHttpsClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CheckProductStatusAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Overwritten with MainActivity's instance at the start of each doInBackground, so a value set
     * before execute does not carry into that run. A direct call to checkProductStatusFlow uses
     * whatever this field holds.
     */
    public static Activity globalInstance;
    int statusCode;

    @Override
    protected String doInBackground(String... requestParams) {
        globalInstance = MainActivity.getGlobalInstance();
        InputStream inputStream = null;
        String result = null;

        // 1. create HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);


        try {

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost("https://mdm.license-server.example/v2/");

            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);

                nameValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
                nameValuePairs.add(new BasicNameValuePair("smart_transaction", "checkproductstatus"));
                // Credentials come from preferences and are sent as empty strings when none are
                // stored.
                nameValuePairs.add(new BasicNameValuePair("login_email", PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("email", "")));
                nameValuePairs.add(new BasicNameValuePair("login_password", PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("password", "")));
                nameValuePairs.add(new BasicNameValuePair("dev_os", SecureDeviceUtils.getDeviceAndroidOsVersion(globalInstance)));
                nameValuePairs.add(new BasicNameValuePair("smart_vers", SecureDeviceUtils.getDeviceSmartVersion(globalInstance)));
                nameValuePairs.add(new BasicNameValuePair("smart_pid", SecureDeviceUtils.getDevicePID(globalInstance)));
                nameValuePairs.add(new BasicNameValuePair("smart_pid_old",""));
                nameValuePairs.add(new BasicNameValuePair("smart_pid_intermediary",""));


                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            }
            catch (IOException e) {

            }

            // 3. execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            statusCode = httpResponse.getStatusLine().getStatusCode();


            // Only a 200 response is read, and every other status becomes a null result.
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();

                // 4. receive response as inputStream
                inputStream = httpEntity.getContent();

                // 5. convert inputstream to string
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            }  else {
                // Failure is signalled as null rather than a marker string, and AccountStatusUtils
                // receives that null unchanged.
                result = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception squish) {
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String jsonStringResponse) {
        // The result goes to the flow without any check of statusCode, including when it is null.
        checkProductStatusFlow(jsonStringResponse);
    }


    public static void checkProductStatusFlow(String jsonStringResponse){
        //parse json get account status and parse data
        AccountStatusUtils statusProvider = new AccountStatusUtils(globalInstance, jsonStringResponse);


        // The checks below are separate ifs, not else-ifs, so one response can pass through
        // several of them in this order.
        if (!statusProvider.isValid()){
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", "false").apply();
        }

        // When AccountStatusUtils reports that a reinstall is needed, setup state and credentials
        // are reset and the app restarts at SplashActivity.
        if (statusProvider.appShouldBeReinstalled(globalInstance)) {
            //reset shared preff.

            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putBoolean("setupComplete", false).apply();
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", "false").apply();
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("email", "").apply();
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("password", "").apply();

            // The clear takes effect after the puts above, so the preferences end up empty, and
            // commit writes this before the splash screen starts.
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().clear().commit();

            //restart the app
            Intent i = new Intent(MainActivity.getGlobalInstance(), SplashActivity.class);
            MainActivity.getGlobalInstance().startActivity(i);
            MainActivity.getGlobalInstance().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.getGlobalInstance().finish();

            if (MainActivity.getGlobalInstance() != null) {
                // Drops MainActivity's static reference after that activity has been finished.
                MainActivity.setGlobalInstance(null);
            }
        }

        // An invalid license opens LicenseNotValidActivity from the main activity, which is then
        // finished.
        if (statusProvider.isInvalidLicense()){

            Intent i = new Intent(globalInstance, LicenseNotValidActivity.class);
            MainActivity.getGlobalInstance().startActivity(i);
            MainActivity.getGlobalInstance().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.getGlobalInstance().finish();
        }

        if (!statusProvider.isValid()){

            // Setting isValid to "true" records that the renew screen was opened, and the free and
            // full branches below look for this marker.
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("isValid", "true").apply();

            Intent i = new Intent(globalInstance, RenewLicenseActivity.class);

            MainActivity.getGlobalInstance().startActivity(i);
            MainActivity.getGlobalInstance().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.getGlobalInstance().finish();
        }


        // This block and the next test isFreeVersion and its negation, and each records TRIAL or
        // FULL only for a valid account.
        if (statusProvider.isFreeVersion()) {
            Log.d("PRODUCT_STATUS", "FREE_PRODUCT_LICENSE");


            if (statusProvider.isValid()) {
                PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("productTrialOrFull","TRIAL").apply();

                // Suppose an earlier invalid result set the marker to "true" and opened
                // RenewLicenseActivity. When a later result is valid and that activity is still
                // registered, the marker returns to "false" and SplashActivity replaces the renew
                // screen.
                if (PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("isValid", "false").matches("true")){

                    // With no renew activity registered, the marker stays "true" and no restart
                    // happens in this call.
                    if (RenewLicenseActivity.getGlobalActivity() != null){

                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("isValid","false").apply();

                        Intent i = new Intent(RenewLicenseActivity.getGlobalActivity(), SplashActivity.class);
                        RenewLicenseActivity.getGlobalActivity().startActivity(i);
                        RenewLicenseActivity.getGlobalActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        RenewLicenseActivity.getGlobalActivity().finish();
                    }
                }

            }

        }


        if (!statusProvider.isFreeVersion()) {

            Log.d("PRODUCT_STATUS", "FULL_PRODUCT_LICENSE");


            if (statusProvider.isValid()) {
                // Uses the same marker handling as the free branch, but records FULL instead of
                // TRIAL.
                PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("productTrialOrFull","FULL").apply();

                if (PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("isValid", "false").matches("true")){

                    if (RenewLicenseActivity.getGlobalActivity() != null){

                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("isValid","false").apply();

                        Intent i = new Intent(RenewLicenseActivity.getGlobalActivity(), SplashActivity.class);
                        RenewLicenseActivity.getGlobalActivity().startActivity(i);
                        RenewLicenseActivity.getGlobalActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        RenewLicenseActivity.getGlobalActivity().finish();
                    }
                }
            }
        }
    }

    public static Activity getGlobalInstance() {
        return globalInstance;
    }

    /**
     * doInBackground overwrites this field at the start of each run.
     */
    public static void setGlobalInstance(Activity globalInstance) {
        CheckProductStatusAsyncTask.globalInstance = globalInstance;
    }
}
