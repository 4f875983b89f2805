package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

/**
 * Answer of the product status check. CheckProductStatusTransaction turns it back into JSON for
 * AccountStatusUtils, so the fields keep the JSON keys that class reads; absent keys stay null and
 * are left out again.
 */
public class CheckProductStatusResponseModel {
    String response;
    String error_code;
    /**
     * There are no getters; the values are only ever read back through serialisation, so renaming
     * a field changes the JSON that gets passed on.
     */
    Info info;

    public static class Info {
        String type;
        String status;
        String registration_date;
        String expiration_date;
        String license_key;
    }
}
