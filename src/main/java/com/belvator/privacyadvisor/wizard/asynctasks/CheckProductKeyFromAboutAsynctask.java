/*
 * Sends the same license-key check as CheckProductKeyAsynctask and reads the reply with the same
 * response, status and err_code branching. On success it saves the trimmed key, records the
 * product as FULL and starts LoginAsynctask with the stored email, password and key, without
 * opening a new screen itself. doInBackground returns the response body or FATAL_ERROR, and
 * onPostExecute combines that with the HTTP status field. setGlobalInstance must be called before
 * execute, because the dialog, device lookups, preferences and the login task all take that static
 * activity.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CheckProductKeyFromAboutAsynctask extends AsyncTask<String, Void, String> {

    /**
     * Posted to the server as given, and trimmed only when stored after a successful check.
     */
    String userInputLicenseKey = "";
    ProgressDialog checkLicenseProgressDialog;
    /**
     * Shared by all instances of this task, so it must refer to a live activity from onPreExecute
     * through onPostExecute.
     */
    public static Activity globalInstance;
    /**
     * Remains 0 if the request throws before a response arrives, and onPostExecute then shows the
     * generic error toast.
     */
    int statusCode;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        checkLicenseProgressDialog = new ProgressDialog(globalInstance);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... requestParams) {
        // Only the first execute argument is read, and calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        userInputLicenseKey = requestParams[0];
        InputStream inputStream = null;
        String result = "";

        // 1. create HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);


        try {

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost("https://mdm.license-server.example/v2/");

            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);

                nameValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
                nameValuePairs.add(new BasicNameValuePair("smart_transaction", "checklicensekey"));
                nameValuePairs.add(new BasicNameValuePair("smart_licensekey", userInputLicenseKey));
                nameValuePairs.add(new BasicNameValuePair("dev_os", SecureDeviceUtils.getDeviceAndroidOsVersion(globalInstance)));
                nameValuePairs.add(new BasicNameValuePair("smart_pid", SecureDeviceUtils.getDevicePID(globalInstance)));
                nameValuePairs.add(new BasicNameValuePair("smart_vers", SecureDeviceUtils.getDeviceSmartVersion(globalInstance)));
                nameValuePairs.add(new BasicNameValuePair("smart_pid_old",""));
                nameValuePairs.add(new BasicNameValuePair("smart_pid_intermediary",""));


                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            }
            catch (IOException e) {

            }

            // 3. execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // A non-200 status skips reading the body and reports FATAL_ERROR.
            statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();

                // 4. receive response as inputStream
                inputStream = httpEntity.getContent();

                // 5. convert inputstream to string
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                // Each line is rejoined with a trailing newline, which the JSON parser later
                // ignores as whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            } else {
                result = "FATAL_ERROR";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "FATAL_ERROR";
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

        // The second test catches a 200 response whose body read failed, because statusCode stays
        // 200 while the result is FATAL_ERROR.
        if (statusCode == 200 && !jsonStringResponse.matches("FATAL_ERROR")) {
            try {
                JSONObject responseObject = new JSONObject(jsonStringResponse);
                // A response of 1 leads to the status check, and 0 leads to err_code. A missing
                // field throws JSONException, which is only logged.
                String jsonSvResonseValue = responseObject.getString("response");
                if (jsonSvResonseValue.matches("1")) {
                    String jsonSvResonseStatusValue = responseObject.getString("status");
                    if (jsonSvResonseStatusValue.matches("1")) {
                        //license key valid

                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", userInputLicenseKey.trim()).apply();

                        // Records full-product state once the server has accepted the key. The
                        // status check flow also writes this same preference.
                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("productTrialOrFull","FULL").apply();

                        //log in with licence key
                        String licenseNr = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("licenseKey", "false");
                        // licenseNr, read just above, gets the trimmed key written a moment
                        // earlier, because apply updates the in-memory preferences at once. Email
                        // and password fall back to empty strings if they were never stored.
                        String email = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("email","");
                        String password = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("password","");

                        // LoginAsynctask receives its activity through a static setter, so the
                        // setter is called before the task starts.
                        LoginAsynctask.setActivityInstance(globalInstance);
                        // Email and password are trimmed here, while the key was already trimmed
                        // when stored. Any screen change after this point is left to
                        // LoginAsynctask.
                        new LoginAsynctask(false).execute(email.trim(), password.trim(), licenseNr);

                    }
                    // Status 0 means the server could not check the key. Other status values
                    // produce no message.
                    if (jsonSvResonseStatusValue.matches("0")) {
                        Toast.makeText(globalInstance, "Unable to check license key at this time.", Toast.LENGTH_LONG).show();
                    }

                }
                if (jsonSvResonseValue.matches("0")) {
                    String errorFromServerByMsg = "Server error!";
                    // Codes 100, 105 and 600 each select a specific message, and any other code
                    // shows Server error!.
                    String err_code = responseObject.getString("err_code");

                    if (err_code.matches("100")) {
                        errorFromServerByMsg = "Invalid license key.";
                    }
                    if (err_code.matches("105")) {
                        errorFromServerByMsg = "Maximum number of installs reached.";
                    }
                    if (err_code.matches("600")) {
                        errorFromServerByMsg = "Unable to check or update license key on the server side.";
                    }
                    Toast.makeText(globalInstance, errorFromServerByMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Parse errors produce no toast, and the progress dialog is still dismissed below.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(globalInstance, "A server error has occured!", Toast.LENGTH_LONG).show();
        }
        checkLicenseProgressDialog.dismiss();
    }

    public static Activity getGlobalInstance() {
        return globalInstance;
    }

    /**
     * Must run before execute, since onPreExecute builds the dialog from this field.
     */
    public static void setGlobalInstance(Activity globalInstance) {
        CheckProductKeyFromAboutAsynctask.globalInstance = globalInstance;
    }
}
