/*
 * Declares a callback for reporting a failure with the store app data.
 */
package com.belvator.privacyadvisor.communityparser.callback;

public interface PlaystoreCacheErrorCallback {
	public void onPlaystoreAppsError();
}
