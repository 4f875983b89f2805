/*
 * Holds an app-wide package name constant as a single static string.
 */
package com.belvator.privacyadvisor.config;

public class AppConstants {
	public static final String THIS_APP_PACKAGE_NAME = "com.quickweb.privacyadvisorsample";
}
