/*
 * Checks a product key typed by the user against the backend for this device. When the key is
 * accepted, it is stored as a full license and a login starts with the saved email and password.
 * setGlobalInstance must be called first, because the dialog, the device PID, the preferences and
 * the toasts all use the static globalInstance. Rejections map error codes to toast messages, and
 * the callbacks close the progress dialog.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductKeyResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckProductKeyFromAboutTransaction {
    int statusCode;
    String userInputLicenseKey = "";
    /**
     * Static copy of the key for the callback. A second call before the first answer replaces it,
     * so the first callback would then store the second key.
     */
    private static String userKey = "";
    public static ProgressDialog checkLicenseProgressDialog;
    public static Activity globalInstance;


    public CheckProductKeyFromAboutTransaction() {

    }

    /**
     * The key is sent to the backend as entered, while the stored copy is trimmed.
     */
    public static void processTransaction(String userInputProductKey) {
        checkLicenseProgressDialog = new ProgressDialog(globalInstance);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();
        userKey = userInputProductKey;
        String devicePID = SecureDeviceUtils.getDevicePID(globalInstance);
        Call<CheckProductKeyResponseModel> responseData = BelvatorWizardSdk.getBelvatorAPI("https://backend.example").callCheckProductKeyTransaction(devicePID, userInputProductKey);
        responseData.enqueue(new Callback<CheckProductKeyResponseModel>() {
            @Override
            public void onResponse(Call<CheckProductKeyResponseModel> call, Response<CheckProductKeyResponseModel> response) {
                CheckProductKeyResponseModel responseModel = response.body();
                if (responseModel == null) {
                    checkLicenseProgressDialog.dismiss();
                    Toast.makeText(globalInstance, "Server error!", Toast.LENGTH_SHORT).show();
                } else {
                    String responseValue = responseModel.getResponse();
                    if (responseValue.matches("1")) {
                        // apply updates the in-memory preferences at once, so the read of
                        // licenseKey below returns this trimmed key rather than the "false"
                        // default.
                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", userKey.trim()).apply();
                        PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("productTrialOrFull", "FULL").apply();
                        String licenseNr = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("licenseKey", "false");
                        String email = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("email", "");
                        String password = PreferenceManager.getDefaultSharedPreferences(globalInstance).getString("password", "");
                        LoginTransaction.setActivityInstance(globalInstance);
                        // The email and password are the ones already saved in preferences,
                        // trimmed, with empty text when none are saved.
                        LoginTransaction.processTransaction(email.trim(), password.trim(), licenseNr, false);
                    }
                    // 11714 and 11614 both give the inactive-key message; other codes keep the
                    // generic text.
                    if (responseValue.matches("0")) {
                        String errorMessage = "Server error!";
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
                                errorMessage = "Inactive key!";
                            }
                            Toast.makeText(globalInstance, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached for every non-null body, so after a success the dialog closes once
                    // the login has been started.
                    checkLicenseProgressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<CheckProductKeyResponseModel> call, Throwable t) {
                Toast.makeText(globalInstance, "Unable to check license key at this time.", Toast.LENGTH_SHORT).show();
                checkLicenseProgressDialog.dismiss();
            }
        });
    }

    public static Activity getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(Activity globalInstance) {
        CheckProductKeyFromAboutTransaction.globalInstance = globalInstance;
    }
}
