/*
 * Holds shared parser constants: a log tag and a delay range.
 */
package com.belvator.privacyadvisor.communityparser.config;

public class ParserConstants {
	public final static String DEBUG_TAG = "SEVICE_COMM_PLAY";
	public static int DELAY_MIN = 15000;
	public static int DELAY_MAX = 18000;
}
