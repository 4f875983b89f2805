package com.belvator.privacyadvisor;

/**
 * Build-wide settings: the brand this build is made for and which licence backend the wizard
 * talks to. MigrateDeviceTransaction switches to the old backend when the new one refuses.
 */
public class Config {

	public static final String BRAND = "BELVATOR";

	/**
	 * Not stored anywhere, so every launch starts on the new backend until setUseNewBackend(false)
	 * runs.
	 */
	public static boolean USE_NEW_BACKEND = true;

	public static void setUseNewBackend(boolean useNewBackend) {
		USE_NEW_BACKEND = useNewBackend;
	}
}
