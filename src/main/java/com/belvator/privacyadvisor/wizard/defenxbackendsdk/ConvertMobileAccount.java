/*
 * Sends the device PID, the credentials and a purchase receipt to the backend's
 * convert_full_account_billing path through GatewayHandler.doRequest, and returns the raw answer
 * text. One instance is created lazily and reused; Gateway.convertMobileAccountGoogle calls it.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import android.content.Context;

import java.util.Hashtable;

public class ConvertMobileAccount extends GatewayHandler {
    /**
     * Created on the first getInstance call; later calls return this object and ignore the context
     * they pass in.
     */
    private static ConvertMobileAccount instance = null;
    private Context _context;

    private ConvertMobileAccount(Context context) {
        _context = context;
    }

    public static ConvertMobileAccount getInstance(Context context) {
        if (instance == null) {
            instance = new ConvertMobileAccount(context);
        }
        return instance;
    }

    @Override
    public String perform(String... values) {
        String answer = null;
        // Expects exactly four values in the order pid, email, password, receipt; any other count
        // returns null without sending a request.
        if (values.length != 4) {

        } else {
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("pid", values[0].toString());
            hashtable.put("email", values[1].toString());
            hashtable.put("password", values[2].toString());
            hashtable.put("receipt", values[3].toString());
            // These three fixed fields are added to every request, alongside the four values from
            // the caller.
            hashtable.put("key_source", "1");
            hashtable.put("app_type", "0");
            hashtable.put("main_application", "4");
            answer = super.doRequest("http://api.backend.example"
                    .concat("/license/convert_full_account_billing"), hashtable);
        }
        return answer;
    }
}
