package com.belvator.privacyadvisor.config;

import java.util.Arrays;
import java.util.List;

/**
 * Android's dangerous permissions sorted by privacy risk. High: reading messages, contacts, the call
 * log or the exact location, the camera and microphone, sending SMS and making calls. Moderate: the
 * other dangerous ones.
 */
public class PermissionGroups {
	/**
	 * Arrays.asList gives fixed-size lists, so add or remove throws. A permission in neither list
	 * belongs to neither risk level.
	 */
	public static final List<String> HIGH_RISK_PERMISSIONS = Arrays.asList(
			"android.permission.READ_SMS",
			"android.permission.RECEIVE_SMS",
			"android.permission.RECEIVE_MMS",
			"android.permission.RECEIVE_WAP_PUSH",
			"android.permission.SEND_SMS",
			"android.permission.READ_CONTACTS",
			"android.permission.READ_CALL_LOG",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.CAMERA",
			"android.permission.RECORD_AUDIO",
			"android.permission.CALL_PHONE");

	public static final List<String> MODERATE_RISK_PERMISSIONS = Arrays.asList(
			"android.permission.READ_CALENDAR",
			"android.permission.WRITE_CALENDAR",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.GET_ACCOUNTS",
			"android.permission.BODY_SENSORS",
			"android.permission.WRITE_CONTACTS",
			"android.permission.WRITE_CALL_LOG",
			"android.permission.PROCESS_OUTGOING_CALLS",
			"android.permission.USE_SIP",
			"com.android.voicemail.permission.ADD_VOICEMAIL");
}
