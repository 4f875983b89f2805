package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk;

import android.os.Handler;
import android.os.Looper;

import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckExistingH3gInstallResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckExistingInstallResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductKeyResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductStatusResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.ForgotPasswordResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.MigrateDeviceResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.ProductLoginResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.TrialProductLoginResponseModel;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of one Retrofit client; all call* methods return unexecuted Calls that the
 * caller must enqueue or execute.
 */
public class BelvatorWizardSdk {
    /**
     * Static, so it is null until getBelvatorAPI has built the client; calling an instance method
     * is only possible after that, which guarantees it is set.
     */
    private static BelvatorBackendAPI belvatorBackendAPI;
    private static BelvatorWizardSdk instance = null;
    private static String localBaseUrl = null;

    private BelvatorWizardSdk() {

    }

    /**
     * The base URL is used only by the first call that builds the client; later calls return the
     * existing instance and ignore their argument.
     */
    public static synchronized BelvatorWizardSdk getBelvatorAPI(String baseUrl) {
        if (belvatorBackendAPI == null) {
            instance = new BelvatorWizardSdk();
            localBaseUrl = baseUrl;

            // This interceptor is configured but never added to an OkHttp client, so it has no
            // effect on requests.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // Retrofit.Builder.baseUrl throws if the URL cannot be parsed; belvatorBackendAPI then
            // stays null, so the next call builds the client again.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(localBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views and toasts, so they run on the main thread on every host.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();

            belvatorBackendAPI = retrofit.create(BelvatorBackendAPI.class);
        }
        return instance;
    }


    /**
     * Check Existing Install
     *
     * @return Call
     */
    public Call<CheckExistingInstallResponseModel> callCheckExistingInstallTransaction(String devicePID) {

        // The same appType "0" and mainApplication "4" are sent by every install, login, key and
        // migrate call; change them together.
        String appType = "0";
        String mainApplication = "4";
        Call<CheckExistingInstallResponseModel> checkExistingInstallTransaction = belvatorBackendAPI.checkExistingInstallTransaction(devicePID, appType, mainApplication);
        return checkExistingInstallTransaction;
    }

    /**
     * Trial Product Login without credentials
     *
     * @return Call
     */
    public Call<TrialProductLoginResponseModel> callTrialProductAutoLoginTransaction(String devicePID, String os, String version, String type, String name, String language) {
        String appType = "0";
        String mainApplication = "4";
        // Empty strings, not null, are sent for email and password so the fields are still present
        // in the form body; Retrofit omits null @Field values.
        Call<TrialProductLoginResponseModel> trialProductLoginTransaction = belvatorBackendAPI.trialProductLoginTransaction(devicePID, "", "", os, version, type, name, appType, mainApplication, language);
        return trialProductLoginTransaction;
    }

    /**
     * Trial Product Login
     *
     * @return Call
     */
    public Call<TrialProductLoginResponseModel> callTrialProductLoginTransaction(String devicePID, String email, String password, String os, String version, String type, String name, String language) {
        String appType = "0";
        String mainApplication = "4";
        Call<TrialProductLoginResponseModel> trialProductLoginTransaction = belvatorBackendAPI.trialProductLoginTransaction(devicePID, email, password, os, version, type, name, appType, mainApplication, language);

        return trialProductLoginTransaction;
    }

    /**
     * Product Login
     *
     * @return Call
     */
    public Call<ProductLoginResponseModel> callProductLoginTransaction(String devicePID, String email, String password, String licenseKey, String os, String version, String deviceType, String deviceName, String language) {
        String appType = "0";
        String mainApplication = "4";
        Call<ProductLoginResponseModel> productLoginTransaction = belvatorBackendAPI.productLoginTransaction(devicePID, email, password, licenseKey, appType, mainApplication, os, version, deviceType, deviceName, language);
        return productLoginTransaction;
    }

    /**
     * Check Existing Install by H3G customer
     * @return Call
     */
    public Call<CheckExistingH3gInstallResponseModel> callCheckExistingH3gInstallTransaction(String validMSISDN) {
        // Only the number is sent; no pid or app fields accompany this request.
        Call<CheckExistingH3gInstallResponseModel> cehckExistingH3gInstallsTransaction = belvatorBackendAPI.checkExistingH3gInstallTransaction(validMSISDN);
        return cehckExistingH3gInstallsTransaction;
    }
    /**
     * Check Product Key
     * @return Call
     */
    public Call<CheckProductKeyResponseModel> callCheckProductKeyTransaction(String devicePID, String licenseKey) {
        String appType = "0";
        String mainApplication = "4";
        Call<CheckProductKeyResponseModel> checkProductKeyTransaction = belvatorBackendAPI.checkProductKeyTransaction(devicePID, licenseKey, appType, mainApplication);
        return checkProductKeyTransaction;
    }

    /**
     * Check Product Status
     *
     * @return Call
     */
    public Call<CheckProductStatusResponseModel> callCheckProductStatusTransaction(String email, String password, String pid, String os, String version, String deviceType, String deviceName, String language) {
        // Argument order matches the interface (email first, pid third), unlike the other calls
        // which lead with the pid.
        Call<CheckProductStatusResponseModel> checkProductStatusTransaction = belvatorBackendAPI.checkProductStatusTransaction(email, password, pid, os, version, deviceType, deviceName, language);
        return checkProductStatusTransaction;
    }

    /**
     * Migrate Device Transaction
     *
     * @return Call
     */
    public Call<MigrateDeviceResponseModel> callMigrateDeviceTransaction(String devicePID) {
        String appType = "0";
        String mainApplication = "4";
        Call<MigrateDeviceResponseModel> migrateDeviceTransaction = belvatorBackendAPI.migrateDeviceTransaction(devicePID, appType, mainApplication);
        return migrateDeviceTransaction;
    }

    /**
     * Forgot Password Transaction
     *
     * @return Call
     */
    public Call<ForgotPasswordResponseModel> callForgotPasswordTransaction(String devicePID, String contactEmail, String language) {
        Call<ForgotPasswordResponseModel> forgotPasswordTransaction = belvatorBackendAPI.forgotPasswordTransaction(devicePID, contactEmail, language);
        return forgotPasswordTransaction;
    }

}
