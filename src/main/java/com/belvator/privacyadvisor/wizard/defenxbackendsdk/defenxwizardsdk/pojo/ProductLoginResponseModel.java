package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

/**
 * Answer of the product login; Gson fills the fields by their JSON keys.
 */
public class ProductLoginResponseModel {
    /**
     * Gson matches fields to JSON keys by name, so error_code must keep its underscore to be
     * filled.
     */
    String response;
    String error_code;
    ProductLoginInfoModel info;

    public String getResponse() {
        return response;
    }

    public String getError_code() {
        return error_code;
    }
}
