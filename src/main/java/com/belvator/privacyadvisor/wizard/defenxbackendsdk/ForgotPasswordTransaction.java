/*
 * Sends a forgot-password request for an email address typed by the user, and reports the outcome
 * with toasts on a caller-supplied Activity. setActivityInstance must be called first, because the
 * dialog, the PID lookup, the language lookup and the toasts all use that static reference.
 * processTransaction shows a progress dialog that cannot be cancelled and enqueues a Retrofit
 * call. The callback dismisses the dialog and shows either a confirmation that names the address
 * or an error message.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.belvator.privacyadvisor.utils.StaticUtils;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.ForgotPasswordResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordTransaction {
    /**
     * Static so the asynchronous callback can dismiss it; each processTransaction call replaces it
     * with a new dialog.
     */
    public static ProgressDialog checkLicenseProgressDialog;
    /**
     * Must be set through setActivityInstance before processTransaction, since every step of the
     * request uses it.
     */
    public static Activity activityInstance;
    /**
     * Kept in a static field so the success toast can name the address the mail went to.
     */
    public static String userInputEmail;
    int statusCode;

    public static void processTransaction(String userEmail) {
        //show progress dialog
        checkLicenseProgressDialog = new ProgressDialog(activityInstance);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();

        final String pid = SecureDeviceUtils.getDevicePID(activityInstance);
        userInputEmail = userEmail;
        String language = StaticUtils.getSelectedLang(activityInstance);
        //start forgot password transaction
        BelvatorWizardSdk
                .getBelvatorAPI("http://api.backend.example")
                .callForgotPasswordTransaction(pid, userInputEmail,language)
                .enqueue(new Callback<ForgotPasswordResponseModel>() {
                    @Override
                    public void onResponse(Call<ForgotPasswordResponseModel> call, Response<ForgotPasswordResponseModel> response) {
                        ForgotPasswordResponseModel responseModel = response.body();
                        // Retrofit gives a null body for non-2xx responses, so those end in
                        // "Server error!".
                        if (responseModel == null) {
                            //error
                            checkLicenseProgressDialog.dismiss();
                            Toast.makeText(activityInstance, "Server error!", Toast.LENGTH_SHORT).show();
                        } else {
                            String responseValue = responseModel.getResponse();
                            //success
                            if (responseValue.matches("1")) {
                                Toast.makeText(activityInstance, "An email has been sent to " + userInputEmail + "!", Toast.LENGTH_SHORT).show();
                                checkLicenseProgressDialog.dismiss();

                            }
                            //error
                            if (responseValue.matches("0")) {
                                // Only error code "11101" has its own text; every other code keeps
                                // this default message.
                                String errorMessage = "Server error!";
                                if (responseModel != null) {
                                    String errorCode = responseModel.getError_code();
                                    if (errorCode.matches("11101")) {
                                        errorMessage = "Email is missing from request!";
                                    }
                                    Toast.makeText(activityInstance, errorMessage, Toast.LENGTH_SHORT).show();
                                    checkLicenseProgressDialog.dismiss();
                                }

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ForgotPasswordResponseModel> call, Throwable t) {
               // Network or conversion failures show the same generic text as a null body.
               Toast.makeText(activityInstance, "Server error!", Toast.LENGTH_SHORT).show();
                        checkLicenseProgressDialog.dismiss();

                    }
                });

    }

    public static Activity getActivityInstance() {
        return activityInstance;
    }

    /**
     * Must be called before processTransaction.
     */
    public static void setActivityInstance(Activity activityInstance) {
        ForgotPasswordTransaction.activityInstance = activityInstance;
    }
}
