package com.belvator.privacyadvisor.communityparser.utils;

import java.util.ArrayList;

public class WhiteList {

	/**
	 * This is a substring test, not a prefix test, so for example "com.google" also matches
	 * "xcom.googlex".
	 */
	public static boolean isWhiteListed(String process) {

		boolean isWhiteListed = false;
		ArrayList<String> whitelistedApps = new ArrayList<String>();
		whitelistedApps.add("belvator");
		whitelistedApps.add("legacydirect");
		whitelistedApps.add("com.google");
		whitelistedApps.add("com.skype.raider");
		whitelistedApps.add("com.facebook");
		whitelistedApps.add("com.flipboard");
		whitelistedApps.add("com.instagram.android");
		whitelistedApps.add("com.android.chrome");
		whitelistedApps.add("com.alitalia.mobile");
		whitelistedApps.add("h3g");
		for (String whitePackage : whitelistedApps ){
		if (process.contains(whitePackage))
			isWhiteListed = true;
		}
		return isWhiteListed;
	}
}
