package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

/**
 * Answer of the device migration call; Gson fills the fields by their JSON keys.
 */
public class MigrateDeviceResponseModel {
    String response;
    String error_code;
    /**
     * Gson fills this field, but no getter exposes it.
     */
    MigrateDeviceInfoModel info;

    public String getResponse() {
        return response;
    }

    public String getError_code() {
        return error_code;
    }
}
