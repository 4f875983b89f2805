/*
 * Returns the language code of the current configuration locale, lower-cased, with "en" used
 * whenever that code is empty.
 */
package com.belvator.privacyadvisor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

public class StaticUtils {

	public static String getSelectedLang(Context activity){
		Configuration config = activity.getResources().getConfiguration();
    	String ctryCode = config.locale.getLanguage();
    	if (TextUtils.isEmpty(ctryCode)){
    		ctryCode = "en";
    	}
    	ctryCode = ctryCode.toLowerCase();
    	
    	return ctryCode;
	}
}
