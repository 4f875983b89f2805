/*
 * Holds the store details of one app as plain strings, and is serializable so CacheUtils can keep
 * a list of them in its checked-apps file. The package name is the field PlaystoreParserService
 * compares against its pending list; the other fields are only stored and returned here.
 */
package com.belvator.privacyadvisor.communityparser.model;

import java.io.Serializable;

public class PlaystoreAppInfoModel implements Serializable{

	/**
	 * Cached files were written with this value; changing it makes existing caches fail to read,
	 * which CacheUtils turns into an empty list.
	 */
	private static final long serialVersionUID = 1L;
	private String officialPlaystoreAppName;
	private String lastPlaystoreAppUpdateDate;
	private String currentPlaystoreAppVersion;
	private String numberOfPlaystoreAppInstalls;
	private String sizeOfPlaystoreApp;
	private String requiredAndroidPlaystoreAppData;
	/**
	 * Match key for the service's pending-list filtering; a null value here would throw when the
	 * service calls equals on it.
	 */
	private String appPackageName;
	
	public String getOfficialPlaystoreAppName() {
		return officialPlaystoreAppName;
	}
	public void setOfficialPlaystoreAppName(String officialPlaystoreAppName) {
		this.officialPlaystoreAppName = officialPlaystoreAppName;
	}
	public String getLastPlaystoreAppUpdateDate() {
		return lastPlaystoreAppUpdateDate;
	}
	public void setLastPlaystoreAppUpdateDate(String lastPlaystoreAppUpdateDate) {
		this.lastPlaystoreAppUpdateDate = lastPlaystoreAppUpdateDate;
	}
	public String getCurrentPlaystoreAppVersion() {
		return currentPlaystoreAppVersion;
	}
	public void setCurrentPlaystoreAppVersion(String currentPlaystoreAppVersion) {
		this.currentPlaystoreAppVersion = currentPlaystoreAppVersion;
	}
	public String getNumberOfPlaystoreAppInstalls() {
		return numberOfPlaystoreAppInstalls;
	}
	public void setNumberOfPlaystoreAppInstalls(String numberOfPlaystoreAppInstalls) {
		this.numberOfPlaystoreAppInstalls = numberOfPlaystoreAppInstalls;
	}
	public String getSizeOfPlaystoreApp() {
		return sizeOfPlaystoreApp;
	}
	public void setSizeOfPlaystoreApp(String sizeOfPlaystoreApp) {
		this.sizeOfPlaystoreApp = sizeOfPlaystoreApp;
	}
	public String getRequiredAndroidPlaystoreAppData() {
		return requiredAndroidPlaystoreAppData;
	}
	public void setRequiredAndroidPlaystoreAppData(String requiredAndroidPlaystoreAppData) {
		this.requiredAndroidPlaystoreAppData = requiredAndroidPlaystoreAppData;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	
}
