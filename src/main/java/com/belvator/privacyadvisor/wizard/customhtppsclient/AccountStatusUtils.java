/*
 * Turns a license-gateway answer into a device status and device type. It keeps the last good
 * answer in default shared preferences, so a later failed or unreadable answer can fall back to
 * it. The constructor does all the work. A bare "1102" marks the device inactive. A JSON answer
 * with response 1 is read and cached. An error answer either flags a reinstall (err_code 104) or
 * reloads the cache, and any exception also reloads the cache. The query methods only read fields
 * the constructor set, so each instance is a fixed snapshot of one answer.
 */
package com.belvator.privacyadvisor.wizard.customhtppsclient;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to take care of the account status
 *
 */
public class AccountStatusUtils {
    /**
     * Status and type codes share values across groups: DEVICE_ACTIVE and MOBILE_TRIAL are both 1,
     * and DEVICE_SUSPENDED and DESKTOP_FULL are both 0. A code therefore only has meaning next to
     * the field it came from.
     */
    public static final int DEVICE_INACTIVE = -1;
    public static final int DESKTOP_FULL = 0;
    public static final int DESKTOP_TRIAL = 3;
    public static final int MOBILE_TRIAL = 1;
    public static final int MOBILE_FULL = 2;
    public static final int DEVICE_ACTIVE = 1;
    public static final int DEVICE_SUSPENDED = 0;
    public static final int DEVICE_NEED_REINSTALL = 104;
    /**
     * These defaults survive when neither the answer nor the cache can be read, which leaves the
     * snapshot as an active mobile trial.
     */
    private int deviceStatus = DEVICE_ACTIVE;
    private int deviceType = MOBILE_TRIAL;
    private int remainingDays = 30;
    private String registration_date = "";
    private String expire_date = "";
    private boolean app_need_reinstall = false;
    private String grace_period = "";
    private String grace_period_left = "";
    private String h3gUnsubscriptionUrl = null;


    public AccountStatusUtils(Context context, String gatewayAnswer) {
        app_need_reinstall = false;
        // A null answer becomes empty text, which fails JSON parsing and so takes the
        // cached-answer path in the catch block.
        if (gatewayAnswer == null)
            gatewayAnswer = "";

        if (gatewayAnswer.equals("1102")) {
            deviceStatus = DEVICE_INACTIVE;
            save(context, gatewayAnswer);
        } else {
            try {
                JSONObject response = new JSONObject(gatewayAnswer);
                int returnCode = response.getInt("response");
                // Only response 1 counts as success. The raw answer is cached at the end of this
                // branch, after Integer.parseInt has accepted status and type, so an answer whose
                // numbers fail to parse throws first and keeps the older cache.
                if (returnCode == 1) {
                    checkForH3GUnsubscription(response);
                    // When info is not an object but the string "8000", the device is marked
                    // inactive and that answer is cached before returning.
                    JSONObject info = response.optJSONObject("info");
                    if (info == null) {
                        String errInfo = response.optString("info");
                        if (!TextUtils.isEmpty(errInfo)) {
                            if (errInfo.equalsIgnoreCase("8000")) {
                                deviceStatus = DEVICE_INACTIVE;
                                save(context, gatewayAnswer);
                                return;
                            }
                        }
                    }
                    String type = info.getString("type");
                    String status = info.getString("status");
                    registration_date = info.optString("registration_date");
                    expire_date = info.optString("expiration_date");
                    String licKey = info.optString("license_key");
                    // Dates and license key go into their own preference keys before the numbers
                    // are parsed, so they are written even if parsing then throws.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("registration_date", registration_date).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("expire_date", expire_date).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("licenseKey", licKey).apply();
                    // Example: info {"type":"2","status":"1"} gives deviceStatus 1 and deviceType
                    // 2, so isValid is true and isFreeVersion is false.
                    deviceStatus = Integer.parseInt(status);
                    deviceType = Integer.parseInt(type);
                    save(context, gatewayAnswer);
                } else {
                    int err_code = response.optInt("err_code");
                    // Error code 104 only raises the reinstall flag and leaves status and type at
                    // their defaults; other error codes reuse the cached answer.
                    if (err_code == 104)
                        app_need_reinstall = true;
                    else {
                        String cache = load(context);
                        if (!TextUtils.isEmpty(cache)) {
                            // The cached answer is read with the same rules as a fresh one, but it
                            // is not saved again since it already is the cache.
                            response = new JSONObject(cache);
                            returnCode = response.getInt("response");
                            if (returnCode == 1) {
                                checkForH3GUnsubscription(response);
                                JSONObject info = response.optJSONObject("info");
                                if (info == null) {
                                    String errInfo = response.optString("info");
                                    if (!TextUtils.isEmpty(errInfo)) {
                                        if (errInfo.equalsIgnoreCase("8000")) {
                                            deviceStatus = DEVICE_INACTIVE;
                                            save(context, gatewayAnswer);
                                            return;
                                        }
                                    }
                                }
                                String type = info.getString("type");
                                String status = info.getString("status");
                                registration_date = info.optString("registration_date");
                                expire_date = info.optString("expiration_date");
                                String licKey = info.optString("license_key");
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("registration_date", registration_date).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("expire_date", expire_date).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("licenseKey", licKey).apply();
                                deviceStatus = Integer.parseInt(status);
                                deviceType = Integer.parseInt(type);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception above ends up here, including bad JSON, a missing key or a
                // non-numeric status. This path reads the cache but writes no date or license key
                // preferences.
                try {
                    String cache = load(context);
                    if (!TextUtils.isEmpty(cache)) {
                        JSONObject response = new JSONObject(cache);
                        int returnCode = response.getInt("response");
                        if (returnCode == 1) {
                            checkForH3GUnsubscription(response);
                            JSONObject info = response.optJSONObject("info");
                            if (info == null) {
                                String errInfo = response.optString("info");
                                if (!TextUtils.isEmpty(errInfo)) {
                                    if (errInfo.equalsIgnoreCase("8000")) {
                                        deviceStatus = DEVICE_INACTIVE;
                                        save(context, gatewayAnswer);
                                        return;
                                    }
                                }
                            }
                            String type = info.getString("type");
                            String status = info.getString("status");
                            registration_date = info.optString("registration_date");
                            expire_date = info.optString("expiration_date");
                            deviceStatus = Integer.parseInt(status);
                            deviceType = Integer.parseInt(type);
                        }
                    }
                } catch (Exception e2) {
                    // A failure while reading the cache is only printed, so unreadable gateway or
                    // cache content leaves the fields as they were instead of reaching the caller.
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the unsubscription URL from the first additionalInfo row that is an object with an
     * h3g_subscription key. A missing, non-array or empty additionalInfo clears it, and rows that
     * are not objects are skipped. If no row has the key, the field keeps its previous value.
     */
    private void checkForH3GUnsubscription(JSONObject jsonNode) {
        if (!jsonNode.has("additionalInfo")) {
            h3gUnsubscriptionUrl = null;
            return;
        }
        JSONArray jsonArr = jsonNode.optJSONArray("additionalInfo");
        if (jsonArr == null) {
            h3gUnsubscriptionUrl = null;
            return;
        }
        if (jsonArr.length() == 0) {
            h3gUnsubscriptionUrl = null;
            return;
        }
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                JSONObject row = jsonArr.getJSONObject(i);
                if (row.has("h3g_subscription")) {
                    h3gUnsubscriptionUrl = row.optString("h3g_subscription");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean appShouldBeReinstalled(Context context) {
        return app_need_reinstall;
    }

    /**
     * True only for status 0; an inactive device (-1) is not reported here but through isValid.
     */
    public boolean isInvalidLicense() {
        return deviceStatus == DEVICE_SUSPENDED;
    }

    /**
     * Valid unless the status is inactive, or the type is mobile trial with no remaining days.
     */
    public boolean isValid() {
        return deviceStatus != DEVICE_INACTIVE && !(deviceType == MOBILE_TRIAL && remainingDays <= 0);
    }

    /**
     * Free unless the status is active and the type is mobile full; for example, status 1 with
     * type 1 (mobile trial) counts as free.
     */
    public boolean isFreeVersion() {
        return !(deviceStatus == DEVICE_ACTIVE && deviceType == MOBILE_FULL);
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Stores the raw answer text under productStatusObject. load returns empty text when nothing
     * is stored, which the constructor treats as no cache.
     */
    private void save(Context context, String answer) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("productStatusObject", answer).apply();
    }

    private String load(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("productStatusObject", "");
        return value;
    }

    public String getRegisteredDate() {
        return registration_date;
    }

    public String getExpirationDate() {
        return expire_date;
    }

    public String getH3GUnsubscriptionURL() {
        return h3gUnsubscriptionUrl;
    }
}
