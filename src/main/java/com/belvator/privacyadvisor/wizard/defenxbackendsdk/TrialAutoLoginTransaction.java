/*
 * Logs the device into a trial account without user credentials, sending only the PID and device
 * details. On success it stores the email and password returned by the server and opens the final
 * wizard step. setActivityInstance must run first, since processTransaction and its callback both
 * read the static activityInstance. It shows no progress dialog of its own; instead it dismisses
 * the dialog held by CheckExistingInstallsTransaction, if one exists, on a null body, on a "0"
 * response and on failure.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.utils.StaticUtils;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.TrialProductLoginResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrialAutoLoginTransaction {

    int statusCode;

    /**
     * The callback uses whatever Activity this holds when the response arrives, not the one
     * present when the call was made.
     */
    public static Activity activityInstance;

    String userInputEmail;
    String userInputPassword;


    public TrialAutoLoginTransaction() {

    }

    public static void processTransaction() {


        String pid = SecureDeviceUtils.getDevicePID(TrialAutoLoginTransaction.activityInstance);
        String androidVersion = SecureDeviceUtils.getDeviceAndroidOsVersion(TrialAutoLoginTransaction.activityInstance);
        String smartAppVersion = SecureDeviceUtils.getDeviceSmartVersion(TrialAutoLoginTransaction.activityInstance);
        String deviceType = "android";
        String deviceName = SecureDeviceUtils.getDeviceName();

        String language = StaticUtils.getSelectedLang(TrialAutoLoginTransaction.activityInstance);

        Call<TrialProductLoginResponseModel> apiCall = BelvatorWizardSdk.getBelvatorAPI("https://api.example").callTrialProductAutoLoginTransaction(pid, androidVersion, smartAppVersion, deviceType, deviceName, language);
        apiCall.enqueue(new Callback<TrialProductLoginResponseModel>() {
            @Override
            public void onResponse(Call<TrialProductLoginResponseModel> call, Response<TrialProductLoginResponseModel> response) {

                TrialProductLoginResponseModel responseModel = response.body();
                if (responseModel == null) {

                    // The other transaction's dialog may not exist, so it is checked for null
                    // before being dismissed.
                    if(CheckExistingInstallsTransaction.getCheckLicenseProgressDialog() != null) {
                        CheckExistingInstallsTransaction.getCheckLicenseProgressDialog().dismiss();
                    }
                    Toast.makeText(TrialAutoLoginTransaction.activityInstance, "Server error!", Toast.LENGTH_SHORT).show();

                } else {
                    String responseValue = responseModel.getResponse();

                    // Only the exact value "1" matches. On this path the shared dialog is not
                    // dismissed here; the activity is finished instead.
                    if (responseValue.matches("1")) {
                        String smartEmail = responseModel.getInfo().getEmail();
                        String smartPassword = responseModel.getInfo().getPassword();
                        // The credentials are stored exactly as the server returned them, with no
                        // local encryption.
                        PreferenceManager.getDefaultSharedPreferences(TrialAutoLoginTransaction.activityInstance).edit().putString("email", smartEmail).apply();
                        PreferenceManager.getDefaultSharedPreferences(TrialAutoLoginTransaction.activityInstance).edit().putString("password", smartPassword).apply();

                        Intent i = new Intent(TrialAutoLoginTransaction.activityInstance, WizardFinalStepActivity.class);
                        activityInstance.startActivity(i);
                        activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        TrialAutoLoginTransaction.activityInstance.finish();

                    }

                    // Each check is a full-string match on a different literal, so at most one
                    // applies. Example: "11721" gives the disabled-trials message, while an
                    // unlisted code keeps "Server error!". A response value other than "1" or "0"
                    // shows no toast.
                    if (responseValue.matches("0")) {

                    String message = "Server error!";
                    String errorCode = responseModel.getError_code();
                    if (errorCode.matches("11717")) {
                        message = "Trial account expired!";
                    }

                    if (errorCode.matches("11716")) {
                        message = "Device already has a full account installed!";
                    }

                    if (errorCode.matches("11711")) {
                        message = "Wrong password!";
                    }

                    if (errorCode.matches("11721")) {
                        message = "Trial accounts are disabled!";
                    }

                    if(CheckExistingInstallsTransaction.getCheckLicenseProgressDialog() != null) {
                        CheckExistingInstallsTransaction.getCheckLicenseProgressDialog().dismiss();
                    }
                    Toast.makeText(TrialAutoLoginTransaction.activityInstance, message, Toast.LENGTH_SHORT).show();

                }
                }
            }

            @Override
            public void onFailure(Call<TrialProductLoginResponseModel> call, Throwable t) {
                if(CheckExistingInstallsTransaction.getCheckLicenseProgressDialog() != null) {
                    CheckExistingInstallsTransaction.getCheckLicenseProgressDialog().dismiss();
                }
                Toast.makeText(TrialAutoLoginTransaction.activityInstance, "Server error!", Toast.LENGTH_SHORT).show();

            }

        });
    }

    public static Activity getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(Activity activityInstance) {
        TrialAutoLoginTransaction.activityInstance = activityInstance;
    }



}
