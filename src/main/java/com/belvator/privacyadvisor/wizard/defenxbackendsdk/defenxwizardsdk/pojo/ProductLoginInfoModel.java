/*
 * Holds trial and license_key_type as Strings; Gson reads them by their exact underscored JSON
 * keys, leaving either null when the server omits it.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

public class ProductLoginInfoModel {

    String trial;
    String license_key_type;

    public String getLicense_key_type() {
        return license_key_type;
    }

    public void setLicense_key_type(String license_key_type) {
        this.license_key_type = license_key_type;
    }

    public String getTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }
}
