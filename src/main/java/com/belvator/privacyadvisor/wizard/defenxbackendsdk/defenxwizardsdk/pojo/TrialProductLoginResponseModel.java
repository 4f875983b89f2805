/*
 * Models the reply that the trial_product_login Call of BelvatorBackendAPI delivers: Gson fills
 * each field from the JSON key of the same name and builds a nested TrialLoginInfoModel from the
 * info object. Success and error fields sit side by side, and any key the server omits stays null,
 * so callers must null-check before reading codes or info. Codes are kept as Strings, not numbers.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

public class TrialProductLoginResponseModel {
    String response;
    String success_message;
    String success_code;
    String error_code;
    String error_message;
    TrialLoginInfoModel info;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSuccess_message() {
        return success_message;
    }

    public void setSuccess_message(String success_message) {
        this.success_message = success_message;
    }

    public String getSuccess_code() {
        return success_code;
    }

    public void setSuccess_code(String success_code) {
        this.success_code = success_code;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public TrialLoginInfoModel getInfo() {
        return info;
    }

    public void setInfo(TrialLoginInfoModel info) {
        this.info = info;
    }
}
