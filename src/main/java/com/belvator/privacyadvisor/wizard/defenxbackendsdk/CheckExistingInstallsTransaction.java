/*
 * Asks the backend whether this device, identified by its PID, already has an install, and moves
 * the wizard to the next screen based on the answer. A non-cancellable progress dialog is shown
 * meanwhile. Status 0 opens the login-or-register screen. Status 1 saves the email, also saves the
 * license key when trial is 0, and opens the login screen. The activity and the dialog are kept in
 * static fields, and the H3G key lookup reaches the dialog through its getter to dismiss it.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardLoginActivity;
import com.belvator.privacyadvisor.wizard.WizardLoginRegisterActivity;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckExistingMSISDNInstallDataAsynctask;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckExistingInstallResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckExistingInstallsTransaction {
    public int statusCode;
    /**
     * Holds the last activity passed to processTransaction or to the setter, and is shared by all
     * callers.
     */
    public static Activity mcontext;
    /**
     * Replaced by each processTransaction call, so the getter returns the dialog of the latest
     * check.
     */
    public static ProgressDialog checkLicenseProgressDialog;


    public CheckExistingInstallsTransaction() {

    }

    /**
     * context must be a running Activity: the dialog is shown on it, and the callbacks start the
     * next screen from it and then finish it.
     */
    public static void processTransaction(Activity context) {
        mcontext = context;
        checkLicenseProgressDialog = new ProgressDialog(context);
        checkLicenseProgressDialog.setMessage("Please wait..");
        checkLicenseProgressDialog.setCancelable(false);
        // The dialog cannot be cancelled, so each callback here closes it when the check ends.
        checkLicenseProgressDialog.show();
        // The device PID is the only value sent to the backend for this check.
        String devicePID = SecureDeviceUtils.getDevicePID(context);
        Call<CheckExistingInstallResponseModel> responseData = BelvatorWizardSdk.getBelvatorAPI("https://backend.example").callCheckExistingInstallTransaction(devicePID);
        responseData.enqueue(new Callback<CheckExistingInstallResponseModel>() {
            @Override
            public void onResponse(Call<CheckExistingInstallResponseModel> call, Response<CheckExistingInstallResponseModel> response) {
                // Closed before the body is read, so every response ends the wait, including null
                // bodies and unknown values.
                checkLicenseProgressDialog.dismiss();
                CheckExistingInstallResponseModel responseModel = response.body();
                if (responseModel == null) {
                    Toast.makeText(context, "Server error!", Toast.LENGTH_SHORT).show();
                } else {
                    String responseValue = responseModel.getResponse();
                    // Status values other than 0 or 1, and responses other than exactly "1", leave
                    // the user on this screen once the dialog closes.
                    if (responseValue.matches("1")) {
                        String statusValue = responseModel.getInfo().getStatus();
                        if (statusValue.matches("0")) {
                            String isH3g = "0";
                            if (isH3g.equals("0")) {
                                Intent i = new Intent(context, WizardLoginRegisterActivity.class);
                                context.startActivity(i);
                                // The fade animation is applied right after startActivity, and
                                // finish removes this screen so Back does not return to it.
                                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                context.finish();
                            } else {
                                CheckExistingMSISDNInstallDataAsynctask.setGlobalInstance(context);
                                CheckExistingMSISDNInstallDataAsynctask checkExistingMSISDNInstallDataAsynctask = new CheckExistingMSISDNInstallDataAsynctask();
                                checkExistingMSISDNInstallDataAsynctask.execute();
                            }
                        }
                        if (statusValue.matches("1")) {
                            String trialValue = responseModel.getInfo().getTrial();

                            String smartEmail = responseModel.getInfo().getEmail();
                            // The email is stored for every status-1 answer, whether trial or not.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("email", smartEmail).apply();
                            // Only trial 0 stores the license key; both branches open the login
                            // screen next.
                            if (trialValue.matches("0")) {
                                //user has a full license
                                String smartLicenseKey = responseModel.getInfo().getLicense_key();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("licenseKey", smartLicenseKey).apply();
                                Intent i = new Intent(context, WizardLoginActivity.class);
                                context.startActivity(i);
                                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                context.finish();
                            } else {
                                String isH3g = "0";
                                if (isH3g.equals("0")) {
                                    Intent i = new Intent(context, WizardLoginActivity.class);
                                    context.startActivity(i);
                                    context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    context.finish();
                                } else {
                                    if (trialValue.matches("1")) {
                                        //H3G set dynamic trial product key
                                        TrialAutoLoginTransaction.setActivityInstance(mcontext);
                                        TrialAutoLoginTransaction.processTransaction();
                                    }
                                }
                            }
                        }


                    }
                }
            }

            @Override
            public void onFailure(Call<CheckExistingInstallResponseModel> call, Throwable t) {
                // A network or conversion failure also closes the dialog before the toast.
                checkLicenseProgressDialog.dismiss();
                Toast.makeText(context, "Server error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static Activity getGlobalInstance() {
        return mcontext;
    }

    public static void setGlobalInstance(Activity globalInstance) {
        CheckExistingInstallsTransaction.mcontext = globalInstance;
    }

    /**
     * Read by the H3G key lookup so it can dismiss this dialog after its own request.
     */
    public static ProgressDialog getCheckLicenseProgressDialog() {
        return checkLicenseProgressDialog;
    }

    public static void setCheckLicenseProgressDialog(ProgressDialog checkLicenseProgressDialog) {
        CheckExistingInstallsTransaction.checkLicenseProgressDialog = checkLicenseProgressDialog;
    }
}
