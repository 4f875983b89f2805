/*
 * Holds email, password and trial as Strings, which Gson fills from JSON keys of the same names;
 * TrialProductLoginResponseModel nests it under its info key.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

public class TrialLoginInfoModel {

    String email;
    String password;
    String trial;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
