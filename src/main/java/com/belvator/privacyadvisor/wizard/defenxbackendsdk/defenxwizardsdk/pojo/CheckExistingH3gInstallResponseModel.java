package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

/**
 * Answer of the existing-install check by phone number; Gson fills the fields by their JSON keys.
 */
public class CheckExistingH3gInstallResponseModel {
    /**
     * The field names must stay equal to the JSON keys. A key missing from the answer leaves its
     * field null, and that includes info.
     */
    String response;
    String error_code;
    Info info;

    public String getResponse() {
        return response;
    }

    public String getError_code() {
        return error_code;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * The licence keys found for the phone number.
     */
    public static class Info {
        /**
         * Null when the answer holds no keys array.
         */
        String[] keys;

        public String[] getKeys() {
            return keys;
        }
    }
}
