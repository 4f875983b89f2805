/*
 * Looks up the license keys tied to a phone number through an asynchronous Retrofit call and
 * applies the result to the product key screen. Several keys open a selection popup. A single key
 * is stored under licenseKey and written into the locked product key field. Both cases first close
 * the progress dialog held by the check class that Config.USE_NEW_BACKEND selects. Error answers
 * and failures are shown as toasts on the activity held in the static globalInstance.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.wizard.WizardProductKeyActivity;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckExistingInstallsAsynctask;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckExistingH3gInstallResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckExistingH3GInstallsTransaction {
    int statusCode;
    String validMSISDN = "";
    /**
     * Static and shared by every call. processTransaction replaces it with the current product key
     * activity before the request, and the callbacks use it for toasts and preferences.
     */
    public static Activity globalInstance;

    public CheckExistingH3GInstallsTransaction() {

    }

    public static void processTransaction(String validMSISDN) {
        globalInstance = WizardProductKeyActivity.getActivityInstance();
        String validMSISDNR = validMSISDN;
        // enqueue returns at once; the result arrives later in one of the two callbacks below.
        Call<CheckExistingH3gInstallResponseModel> responseData = BelvatorWizardSdk.getBelvatorAPI("https://backend.example").callCheckExistingH3gInstallTransaction(validMSISDNR);
        responseData.enqueue(new Callback<CheckExistingH3gInstallResponseModel>() {
            @Override
            public void onResponse(Call<CheckExistingH3gInstallResponseModel> call, Response<CheckExistingH3gInstallResponseModel> response) {
                CheckExistingH3gInstallResponseModel responseModel = response.body();
                // Retrofit gives a null body for an unsuccessful HTTP status, and that case is
                // reported as a generic server error.
                if (responseModel == null) {
                    Toast.makeText(globalInstance, "Server error!", Toast.LENGTH_SHORT).show();
                } else {
                    String responseValue = responseModel.getResponse();
                    // String.matches treats its argument as a regular expression over the whole
                    // string, so only a response of exactly "1" passes.
                    if (responseValue.matches("1")) {
                        String[] responseKeysArrayValue = responseModel.getInfo().getKeys();
                        // Two or more keys are copied into a list for the popup. An empty key
                        // array matches neither this branch nor the single-key one below.
                        if (responseKeysArrayValue.length > 1) {
                            ArrayList<String> validProductKeys = new ArrayList<String>();
                            for (int i = 0; i < responseKeysArrayValue.length; i++) {
                                validProductKeys.add(responseKeysArrayValue[i]);
                            }
                            // The progress dialog is held by a different check class depending on
                            // this flag, so it is looked up in the matching class before being
                            // dismissed.
                            if (Config.USE_NEW_BACKEND) {
                                if (CheckExistingInstallsTransaction.getCheckLicenseProgressDialog() != null) {
                                    CheckExistingInstallsTransaction.getCheckLicenseProgressDialog().dismiss();
                                }
                            } else {
                                if (CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog() != null) {
                                    CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog().dismiss();
                                }
                            }

                            WizardProductKeyActivity.showKeysSelectionPopup(validProductKeys);
                        }
                        if (responseKeysArrayValue.length == 1) {
                            String licenseKey = responseKeysArrayValue[0];
                            PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", licenseKey).apply();
                            // The field is only filled when the activity exposes it, so a null
                            // field leaves just the stored preference.
                            if (WizardProductKeyActivity.getProductKey() != null) {
                                WizardProductKeyActivity.getProductKey().setText(licenseKey);
                                WizardProductKeyActivity.getProductKey().setEnabled(false);
                            }
                            if (Config.USE_NEW_BACKEND) {
                                if (CheckExistingInstallsTransaction.getCheckLicenseProgressDialog() != null) {
                                    CheckExistingInstallsTransaction.getCheckLicenseProgressDialog().dismiss();
                                }
                            } else {
                                if (CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog() != null) {
                                    CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog().dismiss();
                                }
                            }
                        }

                    }
                    // Error codes without a specific message keep the generic server error text.
                    if (responseValue.matches("0")) {
                        String errorMessage = "Server error!";
                        String errorCode = responseModel.getError_code();
                        if (errorCode.matches("11123")) {
                            errorMessage = "Phone is missing from request!";
                        }
                        if (errorCode.matches("11603")) {
                            errorMessage = "No valid  keys were found for the given phone!";
                        }
                        if (errorCode.matches("11604")) {
                            errorMessage = "Error loading keys for given phone!";
                        }
                        Toast.makeText(globalInstance, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckExistingH3gInstallResponseModel> call, Throwable t) {
                Toast.makeText(globalInstance, "Server error!", Toast.LENGTH_SHORT).show();
            }
        });


    }

    public static Activity getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(Activity globalInstance) {
        CheckExistingH3GInstallsTransaction.globalInstance = globalInstance;
    }
}
