/*
 * Static helpers that run the request classes synchronously, parse the JSON answer with org.json
 * and store results in the default shared preferences. Each helper returns its outcome directly: a
 * BILLING_RS_STATUS for account conversion, a boolean for refunds and an int code for free-product
 * login. Results reach other code only through the preference keys "licenseKey", "email",
 * "password", "passnew" and "isFreeVersion".
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.asynctasks.BILLING_RS_STATUS;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {
    /**
     * The receipt is sent with "mobile: " in front of it. An exception from perform leaves answer
     * as "", which returns FAILED. For example,
     * {"response":1,"info":{"renewal":0,"license_key":"K"}} saves K as "licenseKey" and returns
     * SUCCESS_HAS_TRIAL.
     */
    public static BILLING_RS_STATUS convertMobileAccountGoogle(Activity activity, String pId, String email, String password, String upgrade_message) {
        String[] input = {
                pId, email, password, "mobile: ".concat(upgrade_message)
        };
        String answer = "";
        try {
            answer = ConvertMobileAccount.getInstance(activity).perform(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(answer == null || TextUtils.isEmpty(answer))) {
            try {
                JSONObject response = new JSONObject(answer);
                int returnCode = response.getInt("response");
                if (returnCode == 1) {
                    JSONObject infoObj = response.optJSONObject("info");
                    if (infoObj != null) {
                        // optInt returns 0 when "renewal" is missing, so a missing value is
                        // treated as a trial account.
                        int renewal = infoObj.optInt("renewal");
                        if (renewal == 0) {
                            //renewal 0 means a trial account
                            String license_key = infoObj.optString("license_key");
                            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    .putString("licenseKey", license_key).apply();
                            return BILLING_RS_STATUS.SUCCESS_HAS_TRIAL;
                        } else {
                            // Any non-zero renewal, for example 1, saves the key and reports a
                            // full account.
                            String license_key = infoObj.optString("license_key");
                            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    .putString("licenseKey", license_key).apply();
                            return BILLING_RS_STATUS.SUCCESS_HAS_FULL;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty answer, a response other than 1, a missing "info" object or a parse
        // error.
        return BILLING_RS_STATUS.FAILED;
    }

    /**
     * Returns true only when the first or the second attempt answers with "response" equal to 1;
     * the local success is never changed, so both early returns give true.
     */
    public static boolean refundMobileAccountGoogle(String pId, String email, String password, String google) {
        boolean success = true;
        String[] input = {
                pId, email, password, "mobile: ".concat(google)
        };
        // This call is outside any try block, so an exception thrown by perform reaches the
        // caller, unlike in the other two helpers.
        String answer = RefundMobileAccount.getInstance().perform(input);
        // TextUtils.isEmpty treats null as empty, so a null or empty first answer skips the retry
        // and returns false.
        boolean empty = TextUtils.isEmpty(answer);
        try {
            if (!empty) {
                int returnCode = new JSONObject(answer).getInt("response");
                if (returnCode == 1) {
                    return success;
                }
                //retry the refund once
                String answerRechecked = RefundMobileAccount.getInstance().perform(input);
                if (!TextUtils.isEmpty(answerRechecked)) {
                    try {
                        int returnCodeRechecked = new JSONObject(answerRechecked).getInt("response");
                        if (returnCodeRechecked == 1) {
                            return success;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 1 on success, the server's error_code when the response is not 1 (0 if that key is
     * missing), and -1 when the answer is empty or cannot be parsed.
     */
    public static int freeProductLogin(Context context, String email, String password) {
        //get main variables
        final String os = SecureDeviceUtils.getDeviceAndroidOsVersion(context);
        final String version = SecureDeviceUtils.getDeviceSmartVersion(context);
        final String device_name = SecureDeviceUtils.getDeviceName();
        final String device_type = "android";
        // The hashed password is what gets sent, and it is also stored under "passnew"; the
        // "password" key instead receives the value the server returns.
        String passwordHashed = SecureDeviceUtils.encryptPassword(password);
        String[] input = {
                SecureDeviceUtils.getDevicePID(context), email, passwordHashed, os, version, device_type, device_name
        };
        String answer = "";
        try {
            answer = FreeProductLogin.getInstance(context).perform(input);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!(answer == null || TextUtils.isEmpty(answer))) {
            try {
                JSONObject response = new JSONObject(answer);
                int i = response.getInt("response");
                if (i == 1) {
                    JSONObject infoJson = response.optJSONObject("info");
                    // When "info" is missing the method still returns 1, but saves nothing.
                    if (infoJson != null) {
                        //save account info and license key
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("email", infoJson.optString("email")).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("password", infoJson.optString("password")).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("passnew", passwordHashed).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("licenseKey", infoJson.optString("license_key")).apply();
                        //mark as not free version
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isFreeVersion", "false").apply();
                    }
                } else {
                    return response.optInt("error_code");
                }
                return i;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

}
