/*
 * Declares an object that can capture a screenshot and return it as a Bitmap.
 */
package com.belvator.privacyadvisor.utils.sidemenu.interfaces;

import android.graphics.Bitmap;

public interface ScreenShotable {
	public void takeScreenShot();
	public Bitmap getBitmap();
}
