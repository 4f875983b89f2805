package com.belvator.privacyadvisor.model;

import java.io.Serializable;

/**
 * This class contains data about trusted application. It's name and info if the application is trusted by Google or not.
 *
 */
public class TrustedAppModel implements Serializable {

    /**
     * Fixed serial version keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String trustedPackageName;
    /**
     * Defaults to false until setGoogleChecked is called.
     */
    private boolean isGoogleChecked;

    //GETTERS & SETTERS

    public String getTrustedPackageName() {
        return trustedPackageName;
    }

    public void setTrustedPackageName(String trustedPackageName) {
        this.trustedPackageName = trustedPackageName;
    }

    public boolean isGoogleChecked() {
        return isGoogleChecked;
    }

    public void setGoogleChecked(boolean isGoogleChecked) {
        this.isGoogleChecked = isGoogleChecked;
    }
}
