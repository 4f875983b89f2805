/*
 * Declares the backend's form-encoded POST endpoints for Retrofit, which BelvatorWizardSdk turns
 * into a live client with Gson conversion and main-thread callbacks, its wrappers adding fixed
 * app_type and main_application values. Each method only builds a Call; nothing is sent until the
 * caller executes or enqueues it, and a Call runs once. Paths start with a slash, so Retrofit
 * resolves them against the base URL's host and drops any path the base URL carries.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk;

import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckExistingH3gInstallResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckExistingInstallResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductKeyResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.CheckProductStatusResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.ForgotPasswordResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.MigrateDeviceResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.ProductLoginResponseModel;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo.TrialProductLoginResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BelvatorBackendAPI {
    /**
     * Keyed only by the phone number; it is the one endpoint here that sends no pid.
     */
    @FormUrlEncoded
    @POST("/h3g/check_existing_h3g_install")
    Call<CheckExistingH3gInstallResponseModel> checkExistingH3gInstallTransaction(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("/device/check_existing_install")
    Call<CheckExistingInstallResponseModel> checkExistingInstallTransaction(@Field("pid") String pid, @Field("app_type") String app_type, @Field("main_application") String main_application);

    @FormUrlEncoded
    @POST("/license/check_license_key")
    Call<CheckProductKeyResponseModel> checkProductKeyTransaction(@Field("pid") String pid, @Field("license_key") String license_key,@Field("app_type") String app_type, @Field("main_application") String main_application);

    /**
     * Sends credentials but no app_type or main_application; all parameters are Strings, so
     * swapping two arguments still compiles and posts values under the wrong field names.
     */
    @FormUrlEncoded
    @POST("/device/check_product_status")
    Call<CheckProductStatusResponseModel> checkProductStatusTransaction(@Field("email") String email, @Field("password") String password, @Field("pid") String pid, @Field("os") String os,@Field("version") String version, @Field("device_type") String device_type, @Field("device_name") String device_name, @Field("language") String language);

    @FormUrlEncoded
    @POST("/customer/forgot_account_password")
    Call<ForgotPasswordResponseModel> forgotPasswordTransaction(@Field("pid") String pid, @Field("email") String email, @Field("language") String language);

    /**
     * Lives at the root path rather than under /device, though it takes the same three fields as
     * check_existing_install.
     */
    @FormUrlEncoded
    @POST("/migrate_device")
    Call<MigrateDeviceResponseModel> migrateDeviceTransaction(@Field("pid") String pid, @Field("app_type") String app_type, @Field("main_application") String main_application);

    /**
     * app_type and main_application come before os here but after device_name in
     * trial_product_login, so each call site must follow its own signature's order.
     */
    @FormUrlEncoded
    @POST("/auth/product_login")
    Call<ProductLoginResponseModel> productLoginTransaction(@Field("pid") String pid, @Field("email") String email, @Field("password") String password, @Field("license_key") String license_key, @Field("app_type") String app_type, @Field("main_application") String main_application, @Field("os") String os, @Field("version") String version, @Field("device_type") String device_type, @Field("device_name") String device_name, @Field("language") String language);

    @FormUrlEncoded
    @POST("/auth/trial_product_login")
    Call<TrialProductLoginResponseModel> trialProductLoginTransaction(@Field("pid") String pid, @Field("email") String email, @Field("password") String password, @Field("os") String os, @Field("version") String version, @Field("device_type") String device_type, @Field("device_name") String device_name, @Field("app_type") String app_type, @Field("main_application") String main_application, @Field("language") String language);
}
