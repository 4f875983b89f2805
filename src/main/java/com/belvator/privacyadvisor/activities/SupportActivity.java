package com.belvator.privacyadvisor.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belvator.privacyadvisor.R;

/**
 * Side menu screen that shows how to reach support.
 */
public class SupportActivity extends Activity {

	// True once the screen is left back to MainActivity
	static boolean menuExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		// Reset on each visit; only onBackPressed sets it true.
		menuExit = false;
	}

	@Override
	public void onBackPressed() {
		// Set before the activity finishes so the flag is already true when the previous screen
		// resumes.
		menuExit = true;
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public static boolean isMenuExit() {
		return menuExit;
	}
}
