package com.belvator.privacyadvisor.wizard;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Device and account values the wizard sends to the licence backend.
 */
public class SecureDeviceUtils {

	// Shortest password the wizard accepts.
	static final int MIN_PASSWORD_LENGTH = 6;

	/**
	 * The device's ANDROID_ID, which stays the same for this app on this device; the hardware
	 * serial number on a device that has none.
	 */
	public static String getDevicePID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId != null ? androidId : Build.SERIAL;
	}

	/**
	 * The context is not used; the value comes from the running system.
	 */
	public static String getDeviceAndroidOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The app's versionName from the manifest; empty when it cannot be read.
	 */
	public static String getDeviceSmartVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * One-way MD5 digest of the password as lowercase hex, the form the backend takes.
	 */
	public static String encryptPassword(String password) {
		try {
			// MD5 and UTF-8 are both required on the platform, so in practice the wrapping
			// RuntimeException only carries a null password's NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff keeps negative bytes from printing sign-extended, so byte -1 gives
				// "ff". The 16-byte digest always yields 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean checkPassword(String password) {
		// Leading and trailing spaces are not counted, but inner ones are. "  12345 " is rejected
		// at 5, while "ab cd " counts 5 and is rejected too. A null password throws.
		return password.trim().length() >= MIN_PASSWORD_LENGTH;
	}

	public static boolean isDirectToTV(Context context) {
		// True only when the UI mode is television, not for other large-screen modes.
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}
}
