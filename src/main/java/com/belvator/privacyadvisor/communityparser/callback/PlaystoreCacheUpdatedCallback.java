/*
 * Declares a callback that receives a PlaystoreAppInfoModel when cached store information for an
 * app is updated.
 */
package com.belvator.privacyadvisor.communityparser.callback;

import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;

public interface PlaystoreCacheUpdatedCallback {
	public void onPlaystoreAppsCacheInfoUpdated(PlaystoreAppInfoModel playstoreAppInfo);
}
