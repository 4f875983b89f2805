/*
 * Static entry point for the Play Store checks: callers register an update callback and an error
 * callback, then start PlaystoreParserService with a START_FOREGROUND intent. The callbacks live
 * in static fields that the per-package tasks read through the getters, so only one pair is active
 * at a time and each new registration replaces the last. The intent used to start the service is
 * kept so the same one can stop it later.
 */
package com.belvator.privacyadvisor.communityparser;

import android.content.Context;
import android.content.Intent;

import com.belvator.privacyadvisor.communityparser.callback.PlaystoreCacheErrorCallback;
import com.belvator.privacyadvisor.communityparser.callback.PlaystoreCacheUpdatedCallback;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;
import com.belvator.privacyadvisor.communityparser.utils.CacheUtils;

import java.util.ArrayList;

public class PlaystoreParser {

    public static PlaystoreCacheUpdatedCallback globalCallback = null;
    public static PlaystoreCacheErrorCallback globalErrorCallback = null;
    public static Intent startIntent;


    /**
     * Stores both callbacks before starting the service so they are already in place when any task
     * reports back.
     */
    public static void createPlaystoreAppsInfoListForPackages(Context context, ArrayList<String> packagesList, PlaystoreCacheUpdatedCallback updatedCallback, PlaystoreCacheErrorCallback errorCallback) {
        PlaystoreParser.globalCallback = updatedCallback;
        PlaystoreParser.globalErrorCallback = errorCallback;
        startCommunityService(context);

    }

    public static void startCommunityService(Context context) {
        startIntent = new Intent(context, PlaystoreParserService.class);
        startIntent.setAction("START_FOREGROUND");
        context.startService(startIntent);
    }

    /**
     * Does nothing if the service was never started from this class, since startIntent is still
     * null then.
     */
    public static void stopCommunityService(Context context) {
        if (startIntent != null) {
            startIntent.setAction("STOP_FOREGROUND");
            context.stopService(startIntent);
        }
    }

    public static void clearPlaystoreAppsInfoCache() {
        CacheUtils.eraseCache();
    }

    public static PlaystoreCacheUpdatedCallback getGlobalCallback() {
        return globalCallback;
    }

    public static void setGlobalCallback(PlaystoreCacheUpdatedCallback globalCallback) {
        PlaystoreParser.globalCallback = globalCallback;
    }

    public static PlaystoreCacheErrorCallback getGlobalErrorCallback() {
        return globalErrorCallback;
    }

    public static void setGlobalErrorCallback(PlaystoreCacheErrorCallback globalErrorCallback) {
        PlaystoreParser.globalErrorCallback = globalErrorCallback;
    }
}
