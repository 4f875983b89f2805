/*
 * Holds the display data for one permission entry tied to a package: its icon, group name, label
 * and description text, read and written through plain accessors.
 */
package com.belvator.privacyadvisor.model;

import android.graphics.drawable.Drawable;

/**
 * This class contains data about permissions and it's descriptions
 *
 */
public class PermissionInfoModel {

    /**
     * No setter checks its argument, so every field starts null and keeps whatever reference was
     * last stored, including null.
     */
    private String packageName;
    private Drawable permissionIcon;
    private String permissionGroupName;
    private String permissionNameLabel;
    private String permissionDescriptionText;



    //GETTERS & SETTERS


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getPermissionIcon() {
        return permissionIcon;
    }

    /**
     * The Drawable reference is stored as given, so every holder of this model shares the same
     * icon object and sees any change made to it.
     */
    public void setPermissionIcon(Drawable permissionIcon) {
        this.permissionIcon = permissionIcon;
    }

    public String getPermissionGroupName() {
        return permissionGroupName;
    }

    public void setPermissionGroupName(String permissionGroupName) {
        this.permissionGroupName = permissionGroupName;
    }

    public String getPermissionNameLabel() {
        return permissionNameLabel;
    }

    public void setPermissionNameLabel(String permissionNameLabel) {
        this.permissionNameLabel = permissionNameLabel;
    }

    public String getPermissionDescriptionText() {
        return permissionDescriptionText;
    }

    public void setPermissionDescriptionText(String permissionDescriptionText) {
        this.permissionDescriptionText = permissionDescriptionText;
    }

}
