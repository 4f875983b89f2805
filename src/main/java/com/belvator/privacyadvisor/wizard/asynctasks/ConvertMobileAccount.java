/*
 * Sends a convertfullaccountbilling request through GatewayHandler.doRequest with parameters taken
 * from perform's inputs, using one shared instance.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.content.Context;

import com.belvator.privacyadvisor.wizard.defenxbackendsdk.GatewayHandler;

import java.util.Hashtable;

public class ConvertMobileAccount extends GatewayHandler {

    /**
     * Created by the first getInstance call and then reused, so the context passed to later calls
     * is ignored.
     */
    private static ConvertMobileAccount instance = null;
    private Context _context = null;

    /**
     * Initializes the member variables
     */
    private ConvertMobileAccount(Context context) {
        // initialize input values
        this._context = context;
    }

    /**
     * Returns the shared instance, creating it if needed.
     */
    public static ConvertMobileAccount getInstance(Context context) {
        if (instance == null) {
            instance = new ConvertMobileAccount(context);
        }
        return instance;
    }

    @Override
    public String perform(String... input) {
        // Stays null, and no request is made, unless exactly eight inputs are passed.
        String result = null;
        // use the sdk gateway handler to process the request

        if (input.length != 8) {

        } else {
            Hashtable<String, String> authParams = new Hashtable<String, String>();
            authParams.put("smart_transaction", "convertfullaccountbilling");
            // Only inputs 0 to 5 are sent, in order as smart_pid, login_email, login_password,
            // smart_playstore_message, dev_os and smart_vers. Inputs 6 and 7 count toward the
            // required eight but are never read, and a null element throws NullPointerException at
            // its toString call.
            authParams.put("smart_pid", input[0].toString());
            authParams.put("login_email", input[1].toString());
            authParams.put("login_password", input[2].toString());
            authParams.put("smart_playstore_message", input[3].toString());
            authParams.put("dev_os", input[4].toString());
            authParams.put("smart_vers", input[5].toString());
            authParams.put("key_source", "1");

            // Whatever doRequest returns for these parameters is passed back unchanged.
            result = super.doRequest("https://mdm.license-server.example/v2/", authParams);

        }
        return result;
    }
}
