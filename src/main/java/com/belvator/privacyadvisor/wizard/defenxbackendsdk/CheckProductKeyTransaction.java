/*
 * Checks a product key typed by the user against the backend and reacts in the UI of an Activity
 * given by the caller. setGlobalInstance must be called before processTransaction, because the
 * progress dialog, the device PID lookup, the toasts, the preferences and the navigation all use
 * the static globalInstance. processTransaction shows a progress dialog that cannot be cancelled,
 * stores the key and enqueues a Retrofit call. The callback then either saves the trimmed key as
 * "licenseKey" and opens WizardLoginRegisterActivity, or shows an error toast. All of this state
 * is static, so a second call replaces the dialog and the key of the first.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardLoginRegisterActivity;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductKeyResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckProductKeyTransaction {
    /**
     * Static so that the Retrofit callback, which runs after processTransaction returns, can
     * dismiss it; each call to processTransaction replaces it with a new dialog.
     */
    public static ProgressDialog checkLicenseProgressDialog;
    /**
     * Context for the dialog, toasts, preferences and navigation; it must be set through
     * setGlobalInstance before processTransaction runs.
     */
    public static Activity globalInstance;
    int statusCode;
    String userInputLicenseKey = "";
    /**
     * Holds the key for the callback, which saves it trimmed only when the backend answers "1".
     */
    private static String userKey = "";

    public static void processTransaction(String userInputProductKey) {

        //show progress dialog
        checkLicenseProgressDialog = new ProgressDialog(globalInstance);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        // The user cannot dismiss the dialog, so the callback has to dismiss it, both on a
        // response and on failure.
        checkLicenseProgressDialog.show();
        userKey = userInputProductKey;
        final String devicePID = SecureDeviceUtils.getDevicePID(globalInstance);
        //start check license key transaction
        BelvatorWizardSdk
                .getBelvatorAPI("http://api.backend.example")
                .callCheckProductKeyTransaction(devicePID,userInputProductKey)
                .enqueue(new Callback<CheckProductKeyResponseModel>() {
                    @Override
                    public void onResponse(Call<CheckProductKeyResponseModel> call, Response<CheckProductKeyResponseModel> response) {
                        // Retrofit gives a null body for a non-2xx response, so that case ends in
                        // the "Server error!" toast.
                        CheckProductKeyResponseModel responseModel = response.body();
                        if (responseModel == null) {
                            //error
                            checkLicenseProgressDialog.dismiss();
                            Toast.makeText(globalInstance, "Server error!", Toast.LENGTH_SHORT).show();
                        } else {
                            // matches("1") and matches("0") compare the whole string, so a value
                            // such as "10" matches neither; in that case only the dialog is
                            // dismissed.
                            String responseValue = responseModel.getResponse();
                            //success
                            if (responseValue.matches("1")) {
                                //save license key to preferences
                                PreferenceManager.getDefaultSharedPreferences(globalInstance).edit()
                                        .putString("licenseKey", userKey.trim()).apply();
                                //start new activity
                                Intent i = new Intent(globalInstance, WizardLoginRegisterActivity.class);
                                // finish() closes the key-entry screen, so pressing Back from the
                                // login/register screen does not return to it; the fade set on the
                                // next line takes effect because it follows startActivity.
                                globalInstance.startActivity(i);
                                globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                globalInstance.finish();
                            }
                            //error
                            if (responseValue.matches("0")) {
                                // The default message is kept when the error code matches none of
                                // the codes below. For example, code "11714" replaces it with
                                // "Inactive key!", and an unlisted code such as "99999" keeps this
                                // text.
                                String errorMessage = "Unable to check license key at this time!";
                                if (responseModel != null) {
                                    String errorCode = responseModel.getError_code();
                                    if (errorCode.matches("11124")) {
                                        errorMessage = "Missing license key!";
                                    }
                                    if (errorCode.matches("11706")) {
                                        errorMessage = "Invalid key!";
                                    }
                                    if (errorCode.matches("11714")) {
                                        errorMessage = "Inactive key!";
                                    }
                                    if (errorCode.matches("11614")) {
                                        errorMessage = "Invalid key!";
                                    }

                                    if (errorCode.matches("11719")) {
                                        errorMessage = "Maximum number of installs reached!";
                                    }
                                       // Exactly one toast is shown, after all the code checks,
                                       // with the last message that was picked.
                                       Toast.makeText(globalInstance, errorMessage, Toast.LENGTH_SHORT).show();
                                }

                            }
                            //remove progress dialog.
                            checkLicenseProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckProductKeyResponseModel> call, Throwable t) {
                        // Runs on network or conversion failures, where there is no response body
                        // to read.
                        Toast.makeText(globalInstance, "Unable to check license key at this time.", Toast.LENGTH_SHORT).show();
                        checkLicenseProgressDialog.dismiss();
                    }
                });

    }

    public static Activity getGlobalInstance() {
        return globalInstance;
    }

    /**
     * Must be called before processTransaction, since every step of the check reads this field.
     */
    public static void setGlobalInstance(Activity globalInstance) {
        CheckProductKeyTransaction.globalInstance = globalInstance;
    }
}
