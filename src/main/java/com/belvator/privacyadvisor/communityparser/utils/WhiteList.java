package com.belvator.privacyadvisor.communityparser.utils;

import java.util.ArrayList;

public class WhiteList {

	/**
	 * Matches whole name parts: an entry with a dot is a package prefix ("com.google" matches
	 * "com.google.maps" but not "com.googlex"), one without is a part of the name ("h3g" matches
	 * "it.h3g.app" but not "myh3gapp").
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
		if (whitePackage.contains(".") ? (process + ".").startsWith(whitePackage + ".")
				: ("." + process + ".").contains("." + whitePackage + "."))
			isWhiteListed = true;
		}
		return isWhiteListed;
	}
}
