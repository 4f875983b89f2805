/*
 * Sends a refund request for a mobile account through GatewayHandler.doRequest and returns its
 * response string, using one lazily created shared instance.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import java.util.Hashtable;

/**
 * Implements the mobile account refund.
 */

public class RefundMobileAccount extends GatewayHandler {
    private static RefundMobileAccount instance = null;

    private RefundMobileAccount() {

    }

    public static RefundMobileAccount getInstance() {
        if (instance == null) {
            instance = new RefundMobileAccount();
        }
        return instance;
    }

    @Override
    public String perform(String... data) {
        String response = null;
        if (data.length != 4) {
            return null;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pid", data[0].toString());
        params.put("email", data[1].toString());
        params.put("password", data[2].toString());
        params.put("receipt", data[3].toString());
        String url = "https://api.example" + "/license/refund_android_product";
        response = super.doRequest(url, params);
        return response;
    }
}
