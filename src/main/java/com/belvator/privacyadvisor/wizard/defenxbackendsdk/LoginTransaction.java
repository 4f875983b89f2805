/*
 * Signs a user in against the product login endpoint with an email, a password and a license key,
 * then moves the wizard to its final step on success. A caller stores the current Activity through
 * setActivityInstance before calling processTransaction, because the progress dialog, the device
 * queries and the callback's toasts and navigation all use that static reference.
 * processTransaction shows a blocking dialog, copies the credentials into static fields, gathers
 * device details and enqueues the call. The Retrofit callback later reads those same static
 * fields, saves the credentials on success or maps the server's error code to a toast, and
 * dismisses the dialog in every outcome.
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
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.ProductLoginResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginTransaction {

    String licenseNr;
    String userInputEmail;
    String userInputPassword;
    /**
     * These hold the inputs of the latest processTransaction call so the asynchronous callback can
     * read them after the method has returned.
     */
    public static String userEmail;
    public static String userPass;
    /**
     * Must be set before processTransaction runs; the callback uses whatever Activity this holds
     * when the response arrives.
     */
    public static Activity activityInstance;
    /**
     * Replaced on each call; every callback path dismisses whichever dialog the field holds when
     * it runs.
     */
    public static ProgressDialog checkLicenseProgressDialog;

    /**
     * encrypt decides whether the password goes through SecureDeviceUtils.encryptPassword before
     * it is sent. The method returns at once, and the outcome is handled in the callback.
     */
    public static void processTransaction(String userEmail, String userPassword, String key, boolean encrypt) {

        checkLicenseProgressDialog = new ProgressDialog(LoginTransaction.activityInstance);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();

        LoginTransaction.userEmail = userEmail;
        LoginTransaction.userPass = userPassword;

        String pid = SecureDeviceUtils.getDevicePID(LoginTransaction.activityInstance);
        String email = userEmail;
        String password = encrypt ? SecureDeviceUtils.encryptPassword(userPassword) : userPassword;
        String androidVersion = SecureDeviceUtils.getDeviceAndroidOsVersion(LoginTransaction.activityInstance);
        String smartAppVersion = SecureDeviceUtils.getDeviceSmartVersion(LoginTransaction.activityInstance);
        String deviceName = SecureDeviceUtils.getDeviceName();
        String deviceType = "android";
        String licenseKey = key;
        String language = StaticUtils.getSelectedLang(LoginTransaction.activityInstance);

        Call<ProductLoginResponseModel> apiCall = BelvatorWizardSdk.getBelvatorAPI("https://api.example").callProductLoginTransaction(pid, email, password, licenseKey, androidVersion, smartAppVersion, deviceType, deviceName,language);
        // On Android, Retrofit delivers onResponse and onFailure on the main thread, so they can
        // show toasts and start activities directly.
        apiCall.enqueue(new Callback<ProductLoginResponseModel>() {
            @Override
            public void onResponse(Call<ProductLoginResponseModel> call, Response<ProductLoginResponseModel> response) {

                ProductLoginResponseModel responseModel = response.body();
                // body() is null when the HTTP response was unsuccessful or empty, so that case is
                // reported as a server error without reading any fields.
                if (responseModel == null) {
                    checkLicenseProgressDialog.dismiss();
                    Toast.makeText(activityInstance, "Server error!", Toast.LENGTH_SHORT).show();

                }else{
                    String responseValue = responseModel.getResponse();

                    // matches is a full-string regular-expression match, so only the exact value
                    // "1" counts. A value other than "1" or "0" skips both branches and only
                    // dismisses the dialog.
                    if (responseValue.matches("1")) {
                        PreferenceManager.getDefaultSharedPreferences(activityInstance).edit().putString("email", LoginTransaction.userEmail).apply();
                        // The stored password is encryptPassword applied to the password as passed
                        // in, whatever the encrypt flag was for the request.
                        PreferenceManager.getDefaultSharedPreferences(activityInstance).edit().putString("password", SecureDeviceUtils.encryptPassword(LoginTransaction.userPass)).apply();
                        Intent i = new Intent(LoginTransaction.activityInstance, WizardFinalStepActivity.class);
                        activityInstance.startActivity(i);
                        activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // The dialog dismissal at the end of this else branch still runs after
                        // finish.
                        LoginTransaction.activityInstance.finish();
                    }

                    if (responseValue.matches("0")){

                        String message = "Login failed!";

                        String errorCode = responseModel.getError_code();
                        // A missing or non-numeric error code, like an unknown one, keeps the
                        // generic message.
                        int code;
                        try {
                            code = Integer.parseInt(errorCode);
                        } catch (NumberFormatException e) {
                            code = 0;
                        }
                        // Example: the error code "11711" parses to 11711 and selects the
                        // wrong-password message. Codes 11702 and 11720 share the invalid-email
                        // message, and any unlisted number keeps "Login failed!".
                        switch (code) {
                            case  11611:
                                message = "Key assigned to different email!";
                                break;
                            case   11307:
                                message = "Device assigned to different email!";
                                break;
                            case   11702:
                                message = "Email address is not valid!";
                                break;
                            case   11720:
                                message = "Email address is not valid!";
                                break;
                            case   11706:
                                message = "Invalid key!";
                                break;
                            case   11711:
                                message = "Login failed - Wrong password!";
                                break;
                            case   11719:
                                message = "Maximum number of installs reached!";
                                break;



                        }
                        Toast toastMessage=Toast.makeText(activityInstance,
                                message, Toast.LENGTH_SHORT);
                        toastMessage.show();


                    }
                    checkLicenseProgressDialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<ProductLoginResponseModel> call, Throwable t) {
                // Network and conversion failures arrive here instead of in onResponse.
                Toast.makeText(LoginTransaction.activityInstance, "Server error!", Toast.LENGTH_SHORT).show();
                checkLicenseProgressDialog.dismiss();
            }

        });

    }
    public static Activity getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(Activity activityInstance) {
        LoginTransaction.activityInstance = activityInstance;
    }




}
