package com.belvator.privacyadvisor.activities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.config.AppConstants;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.MigrateDeviceTransaction;

import java.util.List;

public class SplashActivity extends Activity {

	// Duration of wait //
	
	final static int SPLASH_SCREEN_DELAY = 1000;
	static Activity globalActivity;

	
	static int totalUserAppsNr = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        globalActivity = SplashActivity.this;
        // It is reset on every creation because the field is static and would otherwise add to the
        // count from an earlier launch.
        totalUserAppsNr = 0;

        ProgressBar customProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        
	    Log.d("PRODUCT_STATUS", SecureDeviceUtils.getDevicePID(this));
    
        setSplashProgressBarColorByBrandType(globalActivity, customProgressBar);
	    
	    // Counting runs on the main thread before the backend step, so the total is stored in
	    // MainActivity ahead of either path.
	    List<ApplicationInfo> packages = globalActivity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

	    //So we can fetch total user apps on startup screen
	    for (ApplicationInfo packageInfo : packages) {
	    	 String packageName = packageInfo.packageName;
	    	 
	    	 //Only user apps that are not excluded
	    	 if (isUserApp(packageInfo) && !isExcludedApp(packageName)) totalUserAppsNr++;
		 }
	    
	    MainActivity.setTotalUserApps(totalUserAppsNr);
	    
	    //Toggle to see if code goes with old or new backend
	    //true -> USE NEW BACKEND SDK
	    //false -> USE OLD BACKEND SDK
	    if (Config.USE_NEW_BACKEND){
	    	// On the new backend path the migration runs after SPLASH_SCREEN_DELAY ms, 1000 ms, so
	    	// the splash screen stays visible for at least that long.
	    	new Handler().postDelayed(
		            new Runnable() {
		                public void run() {
		                	MigrateDeviceTransaction.processTransaction(SplashActivity.this);
		                }
		            }, SPLASH_SCREEN_DELAY);
	    }else{
	    	//OLD BACKEND SDK
	    	WizardUtils.checkAppStatus(this);
	    }
    }

	public static void setSplashProgressBarColorByBrandType(Activity globalActivity, ProgressBar customProgressBar) {
		// An unlisted brand leaves the progress bar in its default colour.
		switch(Config.BRAND){
		case "BELVATOR": 
			customProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#197ac7"),PorterDuff.Mode.SRC_IN);
			break;
		case "VODAFONE": 
			customProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ef001f"),PorterDuff.Mode.SRC_IN);
			break;
		case "AMPLIFONE": 
			customProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c5003e"),PorterDuff.Mode.SRC_IN);
			break;
		case "LEGACYDIRECT": 
			customProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16a085"),PorterDuff.Mode.SRC_IN);
			break;
		case "ECONOCOM": 
			customProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"),PorterDuff.Mode.SRC_IN);
			break;
		}
	}
	
    static boolean isUserApp(ApplicationInfo ai){
    	
    	// Apps preinstalled on the system and later updated carry FLAG_UPDATED_SYSTEM_APP, so both
    	// flags are masked to count only apps the user installed.
    	int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;

    	return (ai.flags & mask) == 0;
    	
    }
    
    /**
     * Returns true when the package is to be left out of the count; it is a substring match, so
     * any name that contains "com.belvator" is excluded.
     */
    public static boolean isExcludedApp(String packageToBeVerified) {

		boolean makeVisible = false;

		if (		packageToBeVerified.contains(AppConstants.THIS_APP_PACKAGE_NAME) 
				||	packageToBeVerified.contains("com.belvator")) {
			makeVisible = true;

		}

		return makeVisible;
    }

	public static Activity getGlobalActivity() {
		return globalActivity;
	}

	public static void setGlobalActivity(Activity globalActivity) {
		SplashActivity.globalActivity = globalActivity;
	}

}
