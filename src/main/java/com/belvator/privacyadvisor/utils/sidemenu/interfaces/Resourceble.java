/*
 * Declares an item that supplies an image resource id and a name.
 */
package com.belvator.privacyadvisor.utils.sidemenu.interfaces;

public interface Resourceble {
    public int getImageRes();
    public String getName();
}
