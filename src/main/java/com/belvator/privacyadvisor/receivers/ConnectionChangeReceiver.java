/*
 * Reacts to connectivity broadcasts by starting the community-trust check when the active network
 * is connected, and by stopping the community service otherwise. It reads the connectivity service
 * first, then checks again through CommunityTrustUtils.isInternetAvailable before starting any
 * work.
 */
package com.belvator.privacyadvisor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvator.privacyadvisor.communityparser.PlaystoreParser;
import com.belvator.privacyadvisor.utils.CommunityTrustUtils;

/**
 * Receiver used for monitoring internet state
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no default network, for example in airplane mode. Every outcome
        // below that is not connected stops the service.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean isConnected = networkInfo.isConnected();
            if (isConnected) {
                // Queries the active network a second time, so a drop between the two reads still
                // stops the service.
                if (CommunityTrustUtils.isInternetAvailable(context)) {
                    CommunityTrustUtils.checkForCommunityTrustedApps(context);
                } else {
                    PlaystoreParser.stopCommunityService(context);
                }
            } else {
                //Value of <networkInfo> <isConnected> is false
                PlaystoreParser.stopCommunityService(context);
            }
        } else {
            //Value of connMgr.getActiveNetworkInfo() is null
            PlaystoreParser.stopCommunityService(context);
        }
    }
}
