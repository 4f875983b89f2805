/*
 * Decides where the app goes after the splash screen and tests whether the stored license has
 * lapsed. checkAppStatus reads the setupComplete flag set by the tutorial screens. Without the
 * flag the user is sent to the EULA; with it, hasProductExpired chooses between the renewal screen
 * and MainActivity. Each branch finishes the splash activity so it is not left on the back stack.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.EulaActivity;
import com.belvator.privacyadvisor.activities.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WizardUtils {
	
	public static void checkAppStatus(Activity splashActivity) {
		boolean isSetupComplete = PreferenceManager.getDefaultSharedPreferences(splashActivity).getBoolean("setupComplete", false);
		
		/* If could not find the SETUP_COMPLETE key from shared preferences that means that we need
		to start from the begining with our setup
		*/
		if(!isSetupComplete){
			// Clear the global main activity instance before restarting the setup
			if(MainActivity.getGlobalInstance() != null){
				// Cleared so that the tutorial screens, which test this instance, start
				// MainActivity rather than just finishing.
				MainActivity.setGlobalInstance(null);
			}
			
			Intent i = new Intent(splashActivity, EulaActivity.class);
			splashActivity.startActivity(i);
			splashActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			splashActivity.finish();
		}else{
			if(hasProductExpired(splashActivity)){
				Intent i = new Intent(splashActivity, RenewLicenseActivity.class);
				splashActivity.startActivity(i);
				splashActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				splashActivity.finish();
			}else{
				Intent i = new Intent(splashActivity, MainActivity.class);
				splashActivity.startActivity(i);
				splashActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				splashActivity.finish();
			}
			
		}
	}
	
	public static boolean hasProductExpired(Activity activity){
		boolean productExpired = false;
		
		
		String expirationDate = PreferenceManager.getDefaultSharedPreferences(activity).getString("expire_date", "");
		// When the key is absent, the empty default skips everything here and the method returns
		// false.
		if(expirationDate.length() > 0){
			// The date is the text before the first space, so the stored value must contain one;
			// that text is then parsed as yyyy-MM-dd.
			expirationDate = expirationDate.substring(0,expirationDate.indexOf(" "));
			Log.d("EXPIRATION_DATE", "EXPIRATION_DATE "+expirationDate);
			SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			long expireTimeInMs = 0;
			try {
				date = sdff.parse(expirationDate);
				expireTimeInMs = date.getTime(); 
				Log.d("EXPIRATION_DATE", "EXPIRATION_DATE_MS "+String.valueOf(expireTimeInMs));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Today is formatted and parsed back so that both values fall at local midnight and
			// only the day is compared.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = sdf.format(new Date());
			Log.d("EXPIRATION_DATE", "CURRENT_DATE "+currentDate);
			long currentTimeInMs = 0;
			try {
				date = sdf.parse(currentDate);
				currentTimeInMs = date.getTime(); 
				Log.d("EXPIRATION_DATE", "CURRENT_DATE_MS "+String.valueOf(currentTimeInMs));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Because of >=, the product counts as expired from the start of the expiration day
			// itself. If parsing the stored date failed, expireTimeInMs stays 0 and any current
			// time counts as expired.
			if(currentTimeInMs >= expireTimeInMs){
				Log.d("EXPIRATION_DATE", "PRODUCT EXPIREDDDDDD START ACTIVATION ACTIVITY!");
				productExpired=true;
			}
		}
		return productExpired;
	}
	
}
