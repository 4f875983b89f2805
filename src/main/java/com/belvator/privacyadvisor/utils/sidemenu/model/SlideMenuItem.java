/*
 * Holds a side menu entry's display name and icon resource id, read through Resourceble by code
 * such as ViewAnimator when it builds the menu rows.
 */
package com.belvator.privacyadvisor.utils.sidemenu.model;

import com.belvator.privacyadvisor.utils.sidemenu.interfaces.Resourceble;

/**
 * A side menu entry: its name and its icon.
 */
public class SlideMenuItem implements Resourceble {
    private String name;
    /**
     * A drawable resource id, passed to ImageView.setImageResource when the row is built.
     */
    private int imageRes;

    public SlideMenuItem(String name, int imageRes) {
        this.name = name;
        this.imageRes = imageRes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getImageRes() {
        return imageRes;
    }
}
