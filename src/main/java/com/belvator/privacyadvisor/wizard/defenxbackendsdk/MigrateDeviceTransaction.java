/*
 * Asks the backend, by device PID, whether this device uses the new backend, records the answer
 * with Config.setUseNewBackend and then runs WizardUtils.checkAppStatus. A null response body only
 * shows a toast: the flag is left unchanged and the status check is skipped. A network failure
 * sets the flag to false and still runs the check.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.BelvatorWizardSdk;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.MigrateDeviceResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MigrateDeviceTransaction {


    public static void processTransaction(Activity activityInstance){
        String pid = SecureDeviceUtils.getDevicePID(activityInstance);

        Call<MigrateDeviceResponseModel> apiCall = BelvatorWizardSdk.getBelvatorAPI("https://api.example").callMigrateDeviceTransaction(pid);
        apiCall.enqueue(new Callback<MigrateDeviceResponseModel>() {
            @Override
            public void onResponse(Call<MigrateDeviceResponseModel> call, Response<MigrateDeviceResponseModel> response) {

                MigrateDeviceResponseModel responseModel = response.body();
                if (responseModel == null) {
                    Toast.makeText(activityInstance, "Server error!", Toast.LENGTH_SHORT).show();

                }else{
                    String responseValue = responseModel.getResponse();

                    // Example: response "1" sets the flag to true, and "0" sets it to false unless
                    // the error code is 11801. Any other value leaves the flag as it was.
                    if (responseValue.matches("1")) {
                        Config.setUseNewBackend(true);
                    }

                    if (responseValue.matches("0")){
                        Config.setUseNewBackend(false);

                        // error 11801 still means the new backend is used
                        if(responseModel.getError_code().matches("11801")) {
                            Config.setUseNewBackend(true);
                        }
                    }

                    // Runs for every non-null body, after the flag has been written.
                    WizardUtils.checkAppStatus(activityInstance);
                }
            }

            @Override
            public void onFailure(Call<MigrateDeviceResponseModel> call, Throwable t) {
                Config.setUseNewBackend(false);
                WizardUtils.checkAppStatus(activityInstance);
            }

        });
    }






}
