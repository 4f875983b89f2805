/*
 * Asks the backend for the product and account status, using the stored credentials and device
 * details, and then routes the app according to the result. processTransaction takes
 * MainActivity's global activity as its context and enqueues a Retrofit call. On a non-null body
 * it serialises the model back to JSON with Gson and passes it to checkProductStatusFlow. That
 * method rewrites some error answers and hands the text to AccountStatusUtils. It then runs
 * separate checks in order: reinstall (wipe the preferences and open the splash screen), invalid
 * license, not valid (open the renew screen), and finally a return from the renew screen to the
 * splash screen once the license is valid again. The string preference "isValid" links the renew
 * step to that later return.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.utils.StaticUtils;
import com.belvator.privacyadvisor.wizard.LicenseNotValidActivity;
import com.belvator.privacyadvisor.wizard.RenewLicenseActivity;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.customhtppsclient.AccountStatusUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductStatusResponseModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckProductStatusTransaction {
    /**
     * Overwritten with MainActivity's global activity on every processTransaction call;
     * checkProductStatusFlow also uses it as its context, so a direct call to that method needs
     * this field to be set first.
     */
    public static Activity globalInstance;
    int statusCode;

    public static void processTransaction() {
        globalInstance = MainActivity.getGlobalActivity();
        // Both values come from the default preferences and are empty strings when they have not
        // been stored.
        final String email = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("email", "");
        final String password = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("password", "");
        final String pId = SecureDeviceUtils.getDevicePID(globalInstance);
        final String os = SecureDeviceUtils.getDeviceAndroidOsVersion(globalInstance);
        final String version = SecureDeviceUtils.getDeviceSmartVersion(globalInstance);
        final String device_type = "android";
        final String device_name = SecureDeviceUtils.getDeviceName();
        String language = StaticUtils.getSelectedLang(globalInstance);
        //start check product status transaction
        BelvatorWizardSdk
                .getBelvatorAPI("http://api.backend.example")
                .callCheckProductStatusTransaction(email, password, pId, os, version, device_type, device_name,language)
                .enqueue(new Callback<CheckProductStatusResponseModel>() {
                    @Override
                    public void onResponse(Call<CheckProductStatusResponseModel> call, Response<CheckProductStatusResponseModel> response) {
                        CheckProductStatusResponseModel responseModel = response.body();
                        if (responseModel == null) {
                            //error
                            Toast.makeText(globalInstance, "Server error!", Toast.LENGTH_SHORT).show();

                        } else {
                            //start check account status flow
                            Gson gson = new Gson();
                            // checkProductStatusFlow reads the keys "response" and "error_code"
                            // from this JSON, so the model has to serialise its fields under those
                            // names for the error rewriting to happen.
                            String jsonInString = gson.toJson(responseModel);
                            checkProductStatusFlow(jsonInString);
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckProductStatusResponseModel> call, Throwable t) {

                    }
                });
    }

    /**
     * Public, and takes the response as raw JSON text. Null or empty input skips parsing and
     * reaches AccountStatusUtils unchanged.
     */
    public static void checkProductStatusFlow(final String jsonStringResponse) {

        String answer = jsonStringResponse;
        if (!(jsonStringResponse == null || TextUtils.isEmpty(jsonStringResponse))) {
            answer = jsonStringResponse.trim();
            try {
                JSONObject response = new JSONObject(answer);
                // getInt throws JSONException when "response" is missing or not numeric; the catch
                // below then leaves answer as the trimmed text.
                int returnCode = response.getInt("response");
                if (returnCode == 1) {
                    answer = jsonStringResponse.trim();
                } else {
                    // optInt returns 0 when "error_code" is absent, and 0 matches no case, so
                    // answer stays the trimmed JSON.
                    int error_code = response.optInt("error_code");
                    switch (error_code) {
                        case 11306:
                            // The replacements act on the whole JSON text. For error 11306 the key
                            // error_code becomes err_code and the text 11306 becomes 104, wherever
                            // either one appears in the answer.
                            answer = answer.replace("error_code", "err_code");
                            answer = answer.replace("11306", "104");
                            break;
                        case 11310:
                            // answer is replaced by the bare text "1102"; the replace on the next
                            // line finds no "error_code" in it, so AccountStatusUtils receives
                            // just "1102".
                            answer = "1102";
                            answer = answer.replace("error_code", "err_code");
                            break;
                        case 11320:
                            // For 11320 only the key is renamed and the value 11320 is kept.
                            answer = answer.replace("error_code", "err_code");
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every check below is a separate if on this same provider, so more than one branch can
        // run for a single answer.
        AccountStatusUtils statusProvider = new AccountStatusUtils(globalInstance, answer);
        if (statusProvider.appShouldBeReinstalled(globalInstance)) {
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putBoolean("setupComplete", false).apply();
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", "false").apply();
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("email", "").apply();
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("password", "").apply();
            // clear().commit() removes every key in the default preferences, including the four
            // just written by apply(), and writes to storage synchronously.
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().clear().commit();
            // Navigation uses MainActivity.getGlobalActivity(), which is the same object as
            // globalInstance when processTransaction was the entry point.
            Intent i = new Intent(MainActivity.getGlobalActivity(), SplashActivity.class);
            MainActivity.getGlobalActivity().startActivity(i);

            MainActivity.getGlobalActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.getGlobalActivity().finish();
            if (MainActivity.getGlobalInstance() != null) {
                MainActivity.setGlobalInstance(null);
            }
        }
        if (statusProvider.isInvalidLicense()) {
            Intent i = new Intent(globalInstance, LicenseNotValidActivity.class);
            MainActivity.getGlobalActivity().startActivity(i);
            MainActivity.getGlobalActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.getGlobalActivity().finish();
        }
        if (!statusProvider.isValid()) {
            // Stores "true" as a marker that the renew screen was opened; the branches below use
            // it to send the user from that screen to the splash screen once a later check reports
            // the license as valid.
            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("isValid", "true").apply();
            Intent i = new Intent(globalInstance, RenewLicenseActivity.class);
            MainActivity.getGlobalActivity().startActivity(i);
            MainActivity.getGlobalActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.getGlobalActivity().finish();
        }
        // The free and non-free branches do the same return step; only the log line differs.
        if (statusProvider.isFreeVersion()) {
            Log.d("PRODUCT_STATUS", "FREE_PRODUCT_LICENSE");
            //start splash activity
            if (statusProvider.isValid()) {
                // The return happens only when the marker is "true" and RenewLicenseActivity still
                // holds an activity; the marker is reset to "false" before leaving, so the step
                // runs once per renew.
                if (PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("isValid", "false").matches("true")) {

                    if (RenewLicenseActivity.getGlobalActivity() != null) {
                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("isValid", "false").apply();
                        Intent i = new Intent(RenewLicenseActivity.getGlobalActivity(), SplashActivity.class);
                        RenewLicenseActivity.getGlobalActivity().startActivity(i);
                        RenewLicenseActivity.getGlobalActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        RenewLicenseActivity.getGlobalActivity().finish();
                    }
                }
            }
        }
        // The complement of the free branch above, so for any answer exactly one of the two blocks
        // runs.
        if (statusProvider.isFreeVersion() == false) {
            Log.d("PRODUCT_STATUS", "FULL_PRODUCT_LICENSE");
            if (statusProvider.isValid()) {
                if (PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("isValid", "false").matches("true")) {

                    if (RenewLicenseActivity.getGlobalActivity() != null) {
                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("isValid", "false").apply();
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

    public static void setGlobalInstance(Activity globalInstance) {
        CheckProductStatusTransaction.globalInstance = globalInstance;
    }


}
