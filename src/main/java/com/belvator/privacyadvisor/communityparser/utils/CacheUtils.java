/*
 * Stores the list of already checked apps as one serialized ArrayList of PlaystoreAppInfoModel in
 * checkedApps.cache inside the service's cache directory. The directory is read once, from
 * PlaystoreParserService's static context, when this class initializes. Writes replace the whole
 * file, and reads fall back to an empty list on any failure.
 */
package com.belvator.privacyadvisor.communityparser.utils;

import com.belvator.privacyadvisor.communityparser.model.PlaystoreAppInfoModel;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CacheUtils {
	static String filename = "checkedApps.cache";
	/**
	 * Fixed at class initialization; if the service context was null then, this stays null for the
	 * life of the class.
	 */
	public static String cachedFilePath = getCurrentCacheFilePathContext();
			public static void writePlaystoreVerifiedAppsListListToCache (ArrayList<PlaystoreAppInfoModel> playstoreVerifiedAppsListList){
				ObjectOutput out;
				   try {
					// The whole list goes out in one writeObject call, replacing any earlier file
					// content.
					out = new ObjectOutputStream(new FileOutputStream(new File(cachedFilePath, "")+ File.separator+filename));
					out.writeObject(playstoreVerifiedAppsListList);
			        out.close();
			        
				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}
		
				   	}

		
			
    public static ArrayList<PlaystoreAppInfoModel> readPlaystoreVerifiedAppsListFromCache (){
  	   ArrayList<PlaystoreAppInfoModel> playstoreVerifiedAppsListList = new ArrayList<PlaystoreAppInfoModel>();
  		ObjectInputStream input;

  	   File playstoreVerifiedAppsListFile = new File(cachedFilePath, filename);
  	   // A missing file is created empty, so the read below throws because the stream has no
  	   // header, and the catch leaves the empty list made above.
  	   if (!playstoreVerifiedAppsListFile.exists()){
  		   try {
				playstoreVerifiedAppsListFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
  	   }
         
		    try {
				input = new ObjectInputStream(new FileInputStream(playstoreVerifiedAppsListFile.getAbsolutePath()));
				// The cast is unchecked; a stored object that is not an ArrayList fails here, is
				// caught, and the empty list is returned.
				playstoreVerifiedAppsListList = (ArrayList<PlaystoreAppInfoModel>) input.readObject();
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
			}  


   return playstoreVerifiedAppsListList;

    }
	
		   
	/**
	 * After deletion the next read recreates the file and returns an empty list.
	 */
	public static void eraseCache (){
		File cache =  new File(cachedFilePath, filename);
		if (cache.exists())
		cache.delete();
	}
	
/**
 * Returns null when the service has not yet been created.
 */
public static String getCurrentCacheFilePathContext(){
	String currentCacheFilePathContext = null;
	if (PlaystoreParserService.getServiceContext() != null)
		currentCacheFilePathContext = PlaystoreParserService.getServiceContext().getCacheDir().getAbsolutePath();
	return currentCacheFilePathContext;
}


}
