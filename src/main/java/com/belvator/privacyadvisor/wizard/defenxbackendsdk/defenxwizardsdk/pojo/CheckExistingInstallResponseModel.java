package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

/**
 * Answer of the existing-install check; Gson fills the fields by their JSON keys.
 */
public class CheckExistingInstallResponseModel {
    String response;
    /**
     * Null when the answer carries no info object.
     */
    InfoModel info;

    public String getResponse() {
        return response;
    }

    public InfoModel getInfo() {
        return info;
    }
}
