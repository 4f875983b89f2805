/*
 * When read through BelvatorWizardSdk's Gson converter, these five Strings are filled by
 * reflection from JSON keys matching the field names exactly, underscores included, and a key the
 * server leaves out stays null. Even trial and expired are Strings, so callers compare text, not
 * booleans.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

public class InfoModel {

    String status;
    String trial;
    String expired;
    String license_key;
    String email;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getLicense_key() {
        return license_key;
    }

    public void setLicense_key(String license_key) {
        this.license_key = license_key;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
