/*
 * Sends a free-product login request with the device PID, the credentials and device details
 * through GatewayHandler.doRequest, and returns the raw answer text. One instance is created
 * lazily and reused; Gateway.freeProductLogin builds its input.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.content.Context;

import java.util.Hashtable;

public class FreeProductLogin extends GatewayHandler {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static FreeProductLogin instance = null;
    private Context _context;

    private FreeProductLogin(Context context) {
        _context = context;
    }

    public static FreeProductLogin getInstance(Context context) {
        if (instance == null) {
            instance = new FreeProductLogin(context);
        }
        return instance;
    }

    @Override
    public String perform(String... values) {
        String answer = null;
        // Expects exactly seven values in the order pid, email, password, os, version,
        // device_type, device_name; any other count returns null and sends no request.
        if (values.length != 7) {

        } else {
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("pid", values[0].toString());
            hashtable.put("email", values[1].toString());
            hashtable.put("password", values[2].toString());
            hashtable.put("os", values[3].toString());
            hashtable.put("version", values[4].toString());
            hashtable.put("device_type", values[5].toString());
            hashtable.put("device_name", values[6].toString());
            // Fixed fields added to every login request after the caller's seven values.
            hashtable.put("app_type", "0");
            hashtable.put("main_application", "4");
            answer = super.doRequest("http://api.backend.example".concat("/auth/free_product_login"), hashtable);
        }
        return answer;
    }
}
