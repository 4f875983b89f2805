/*
 * Holds is_trial as a String, read by Gson under that exact key and null when absent.
 */
package com.belvator.privacyadvisor.wizard.defenxbackendsdk.defenxwizardsdk.pojo;

public class MigrateDeviceInfoModel {

    String is_trial;

    public String getIs_trial() {
        return is_trial;
    }

    public void setIs_trial(String is_trial) {
        this.is_trial = is_trial;
    }
}
