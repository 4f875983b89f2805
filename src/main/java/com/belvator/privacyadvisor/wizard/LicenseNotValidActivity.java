/*
 * Shows the invalid-license layout. The running instance is held in a static field, set in
 * onCreate, that other code can read or replace.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.os.Bundle;

import com.belvator.privacyadvisor.R;

public class LicenseNotValidActivity extends Activity{

	
	public static Activity globalActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_invalid);
		
		globalActivity = this;
	}

	public static Activity getGlobalActivity() {
		return globalActivity;
	}

	public static void setGlobalActivity(Activity globalActivity) {
		LicenseNotValidActivity.globalActivity = globalActivity;
	}

	
	
}
