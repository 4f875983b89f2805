package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

/**
 * Answer of the forgotten password request; Gson fills the fields by their JSON keys.
 */
public class ForgotPasswordResponseModel {
    /**
     * A key missing from the answer leaves its field null.
     */
    String response;
    String error_code;

    public String getResponse() {
        return response;
    }

    public String getError_code() {
        return error_code;
    }
}
