/*
 * Signs in to a trial account with an email and password, encrypting the password before sending
 * it, and then routes the wizard according to a stored free-version flag. A caller sets
 * activityInstance through setActivityInstance first. processTransaction shows its own
 * non-cancelable dialog and enqueues the request. The callback then saves the credentials returned
 * by the server and either chooses the next screen or shows a mapped error toast. It dismisses its
 * own dialog in every outcome and, on a "0" response, also dismisses the
 * CheckExistingInstallsTransaction dialog when one exists.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.utils.StaticUtils;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardBuyNowActivity;
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;
import com.belvator.privacyadvisor.wizard.WizardProductKeyActivity;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.TrialProductLoginResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrialLoginTransaction {

    String userInputEmail;
    String userInputPassword;

    public static Activity activityInstance;
    /**
     * Replaced on each call; the callback dismisses whichever dialog this holds when the response
     * arrives.
     */
    static ProgressDialog checkLicenseProgressDialog;

    public static void processTransaction(String userEmail, String userPassword) {
        checkLicenseProgressDialog = new ProgressDialog(activityInstance);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();

        String pid = SecureDeviceUtils.getDevicePID(activityInstance);
        String androidVersion = SecureDeviceUtils.getDeviceAndroidOsVersion(activityInstance);
        String smartAppVersion = SecureDeviceUtils.getDeviceSmartVersion(activityInstance);
        String deviceType = "android";
        String deviceName = SecureDeviceUtils.getDeviceName();
        // There is no flag here: the password is encrypted unconditionally before it is sent.
        String password = SecureDeviceUtils.encryptPassword(userPassword);
        String language = StaticUtils.getSelectedLang(activityInstance);

        Call<TrialProductLoginResponseModel> apiCall = BelvatorWizardSdk.getBelvatorAPI("https://api.example").callTrialProductLoginTransaction(pid, userEmail, password, androidVersion, smartAppVersion, deviceType, deviceName, language);
        apiCall.enqueue(new Callback<TrialProductLoginResponseModel>() {
            @Override
            public void onResponse(Call<TrialProductLoginResponseModel> call, Response<TrialProductLoginResponseModel> response) {

                TrialProductLoginResponseModel responseModel = response.body();
                if (responseModel == null) {

                    checkLicenseProgressDialog.dismiss();
                    Toast.makeText(TrialLoginTransaction.activityInstance, "Server error!", Toast.LENGTH_SHORT).show();

                } else {
                    String responseValue = responseModel.getResponse();

                    if (responseValue.matches("1")) {
                        String smartEmail = responseModel.getInfo().getEmail();
                        String smartPassword = responseModel.getInfo().getPassword();
                        PreferenceManager.getDefaultSharedPreferences(TrialLoginTransaction.activityInstance).edit().putString("email", smartEmail).apply();
                        PreferenceManager.getDefaultSharedPreferences(TrialLoginTransaction.activityInstance).edit().putString("password", smartPassword).apply();
                        // Only the exact text "true" takes the first branch; the default "false"
                        // or any other value goes to the else branch. Example: "true" opens
                        // WizardFinalStepActivity and finishes this screen.
                        String trialSavedParameter = PreferenceManager.getDefaultSharedPreferences(activityInstance).getString("isFreeVersion","false");
                        if(trialSavedParameter.matches("true")) {
                            Intent i = new Intent(TrialLoginTransaction.activityInstance, WizardFinalStepActivity.class);
                            activityInstance.startActivity(i);
                            activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            TrialLoginTransaction.activityInstance.finish();
                        } else {

                            // The buy screen opens without finishing this activity. If
                            // isBuyClicked returns false, the credentials are saved but the user
                            // stays on the current screen.
                            if (WizardProductKeyActivity.isBuyClicked()) {
                                Intent i = new Intent(TrialLoginTransaction.activityInstance, WizardBuyNowActivity.class);
                                activityInstance.startActivity(i);
                                activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                    }

                    // Example: "11717" selects the expired-trial message; an unlisted code keeps
                    // "Server error!".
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

                        // This is the only place this transaction dismisses the other
                        // transaction's dialog; its own dialog is dismissed after the branches.
                        if(CheckExistingInstallsTransaction.getCheckLicenseProgressDialog() != null) {
                            CheckExistingInstallsTransaction.getCheckLicenseProgressDialog().dismiss();
                        }
                        Toast.makeText(TrialLoginTransaction.activityInstance, message, Toast.LENGTH_SHORT).show();

                    }
                    // Reached for every non-null body, including "1" after navigation and values
                    // that match neither branch.
                    checkLicenseProgressDialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<TrialProductLoginResponseModel> call, Throwable t) {
                checkLicenseProgressDialog.dismiss();
                Toast.makeText(TrialLoginTransaction.activityInstance, "Server error!", Toast.LENGTH_SHORT).show();
            }

        });
    }

    public static Activity getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(Activity activityInstance) {
        TrialLoginTransaction.activityInstance = activityInstance;
    }



}
