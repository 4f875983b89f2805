/*
 * Persists string lists as Java-serialized ArrayList objects in files under one cache directory,
 * with a read and a write method for each file. Each reader first makes sure its file exists, so a
 * missing file becomes an empty file, and an empty file yields an empty list. The directory is
 * computed once, when the class initializes, from whichever app activity or service is reachable
 * at that moment. One reader uses the parser service's files directory directly instead. Writers
 * replace the whole file with the given list.
 */
package com.belvator.privacyadvisor.utils;

import com.belvator.privacyadvisor.activities.AppDetailsTemplateActivity;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.RiskTypeTemplateActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.activities.TvSplashActivity;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Class containing utilities for caching/reading data from application cache
 */
public class PrivacyCacheUtils {

    /**
     * The file path of the cache folder
     */
    public static String cachedFilePath = getCurrentCacheFilePathContext();


    /**
     * File names joined to the cache directory. A reader and its matching writer use the same
     * name, so a list written by one is what the other loads.
     */
    static String filename = "trustedList.cache";
    static String filenameCommunityCache = "communityTrustListToCheck.cache";
    static String filenameCheckedCache = "whiteApps.cache";
    static String filenameCheckedGoogleCache = "googleApps.cache";

    /**
     * Helper method used for reading the community to check apps list cached list
     */
    public static ArrayList<String> readCommunityToCheckAppsListCache() {
        // If cachedFilePath is null, File treats the name on its own as a relative path.
        File communityToCheckAppsListFile = new File(cachedFilePath, PrivacyCacheUtils.filenameCommunityCache);
        if (!communityToCheckAppsListFile.exists()) {
            try {
                // Creating an empty file here means the read below hits end of stream at once,
                // instead of failing to open, and the method ends with the empty list.
                communityToCheckAppsListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<String> trustedAppsList = new ArrayList<String>();
        //Do not try to read from inexisting file
        if (communityToCheckAppsListFile.exists()) {
            try {
                ObjectInputStream input = new ObjectInputStream(new FileInputStream(communityToCheckAppsListFile.getAbsolutePath()));
                // The unchecked cast checks only that the object is an ArrayList; the element
                // types are not verified here.
                trustedAppsList = (ArrayList<String>) input.readObject();
                input.close();
            } catch (Exception e) {
                // Any failure, including the EOFException from an empty file, leaves the freshly
                // created empty list as the result.
                e.printStackTrace();
            }
        }
        return trustedAppsList;
    }

    /**
     * Helper method used for reading the community to check apps list cached list from the service files directory
     */
    public static ArrayList<String> readCommunityToCheckAppsListCacheFromService() {
        ArrayList<String> trustedAppsList = new ArrayList<String>();
        // Reads from the service's files directory, where writeCommunityToCheckAppsListCache stores
        // the list.
        File commToCheckAppsListcache = new File(PlaystoreParserService.getServiceContext().getFilesDir().getAbsolutePath(), PrivacyCacheUtils.filenameCommunityCache);
        // The file above is built from the service context, which must be non-null, rather than
        // from cachedFilePath.
        if (!commToCheckAppsListcache.exists()) {
            try {
                commToCheckAppsListcache.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Unlike the first reader, there is no second exists check here. A failed creation
        // therefore leads to a FileNotFoundException, caught below, and the method returns an
        // empty list.
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(commToCheckAppsListcache.getAbsolutePath()));
            trustedAppsList = (ArrayList<String>) input.readObject();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trustedAppsList;
    }

    /**
     * @return The verified apps list read from cache
     */
    public static ArrayList<String> readVerifiedAppsListCache() {
        File verifiedAppsListFile = new File(cachedFilePath, PrivacyCacheUtils.filenameCheckedCache);
        if (!verifiedAppsListFile.exists()) {
            try {
                verifiedAppsListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<String> checkedAppsList = new ArrayList<String>();
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(verifiedAppsListFile.getAbsolutePath()));
            checkedAppsList = (ArrayList<String>) input.readObject();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkedAppsList;
    }

    /**
     * Helper method used for reading the google trusted apps list cached list
     */
    public static ArrayList<String> readGoogleTrustedAppsListCache() {
        File googleTrustedAppsListFile = new File(cachedFilePath, PrivacyCacheUtils.filenameCheckedGoogleCache);
        if (!googleTrustedAppsListFile.exists()) {
            try {
                googleTrustedAppsListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<String> checkedAppsList = new ArrayList<String>();
        // The EOFException thrown for the empty file created above is caught silently, and its
        // catch must stay before the IOException one because it is a subclass. A
        // ClassCastException from the cast is not caught and reaches the caller.
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(googleTrustedAppsListFile.getAbsolutePath()));
            checkedAppsList = (ArrayList<String>) input.readObject();
            input.close();
        } catch (EOFException eofException) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return checkedAppsList;
    }

    /**
     * Helper method used for writing the google trusted apps list to the cache file
     *
     * @param checkedAppsList the list of apps to write
     */
    public static void writeGoogleTrustedListCache(ArrayList<String> checkedAppsList) {
        File checkedGoogleApps = new File(cachedFilePath, PrivacyCacheUtils.filenameCheckedGoogleCache);

        if (!checkedGoogleApps.exists()) {
            try {
                checkedGoogleApps.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opening FileOutputStream truncates the file, so after writeObject it holds only this
            // list, replacing whatever was stored before.
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(checkedGoogleApps.getAbsolutePath()));
            out.writeObject(checkedAppsList);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method used for writing the community to check apps list to the cache file
     *
     * @param trustedAppsList the community to check apps list to write in cache
     */
    public static void writeCommunityToCheckAppsListCache(ArrayList<String> trustedAppsList) {
        // Writes under cachedFilePath, the same directory readCommunityToCheckAppsListCache uses.
        File communityToCheckAppsListFile = new File(cachedFilePath, PrivacyCacheUtils.filenameCommunityCache);
        if (!communityToCheckAppsListFile.exists()) {
            try {
                communityToCheckAppsListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(communityToCheckAppsListFile.getAbsolutePath()));
            out.writeObject(trustedAppsList);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method used for writing the privacy cache file
     *
     * @param checkedAppsList the list of apps to write
     */
    public static void writeVerifiedAppsListCache(ArrayList<String> checkedAppsList) {
        File verifiedAppsListFile = new File(cachedFilePath, PrivacyCacheUtils.filenameCheckedCache);

        if (!verifiedAppsListFile.exists()) {
            try {
                verifiedAppsListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // A null list is written as a null object, so the matching reader then returns null
            // rather than an empty list.
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(verifiedAppsListFile.getAbsolutePath()));
            out.writeObject(checkedAppsList);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method used for returning the current cache file path
     *
     * @return the cache file path
     */
    public static String getCurrentCacheFilePathContext() {
        // Each check below overwrites the one before, so the last available source wins. Priority
        // rises down the list: the parser service beats MainActivity, which beats the detail,
        // risk-type and splash activities. If none is available, the result is null. Because
        // cachedFilePath is set from this at class initialization, a later change in which
        // component exists is not picked up unless the field is reassigned.
        String cacheFilePath = null;
        if (SplashActivity.getGlobalActivity() != null) {
            cacheFilePath = SplashActivity.getGlobalActivity().getFilesDir().getAbsolutePath();
        }
        if (TvSplashActivity.getGlobalActivity() != null) {
            cacheFilePath = TvSplashActivity.getGlobalActivity().getFilesDir().getAbsolutePath();
        }
        if (AppDetailsTemplateActivity.getGlobalActivity() != null) {
            cacheFilePath = AppDetailsTemplateActivity.getGlobalActivity().getFilesDir().getAbsolutePath();
        }
        if (RiskTypeTemplateActivity.getGlobalActivity() != null) {
            cacheFilePath = RiskTypeTemplateActivity.getGlobalActivity().getFilesDir().getAbsolutePath();
        }
        if (MainActivity.getGlobalInstance() != null) {
            cacheFilePath = MainActivity.getGlobalInstance().getFilesDir().getAbsolutePath();
        }
        if (PlaystoreParserService.getServiceContext() != null) {
            cacheFilePath = PlaystoreParserService.getServiceContext().getFilesDir().getAbsolutePath();
        }
        return cacheFilePath;
    }
}
