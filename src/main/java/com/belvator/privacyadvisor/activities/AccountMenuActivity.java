/*
 * Shows the account values stored in the default shared preferences and opens either the upgrade
 * screen or the product key screen with a fade. A static flag is cleared in onCreate and set on a
 * back press, so isMenuExit tells other code whether the user last left this screen with the back
 * button. The product key button sets a static string on InsertProductKeyOptionActivity before it
 * starts that screen.
 */
package com.belvator.privacyadvisor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.InsertProductKeyOptionActivity;
import com.belvator.privacyadvisor.wizard.WizardBuyUpgradeActivity;

/**
 * Side menu screen with the stored account: email, licence key and expiry date. From here the user
 * can upgrade or enter a product key.
 */
public class AccountMenuActivity extends Activity {

	// True once the screen is left back to MainActivity
	static boolean menuExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_menu);
		// Cleared here so that a true value left from an earlier back press does not carry into
		// this visit.
		menuExit = false;

		// A missing key shows as empty text.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.textViewEmail)).setText(prefs.getString("email", ""));
		((TextView) findViewById(R.id.textViewLicenseKey)).setText(prefs.getString("licenseKey", ""));
		((TextView) findViewById(R.id.textViewExpireDate)).setText(prefs.getString("expire_date", ""));

		Button upgradeBtn = (Button) findViewById(R.id.buttonUpgrade);
		upgradeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AccountMenuActivity.this, WizardBuyUpgradeActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		Button productKeyBtn = (Button) findViewById(R.id.buttonProductKey);
		productKeyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before startActivity, so the value is already in place when that screen
				// opens.
				InsertProductKeyOptionActivity.setComingFromAbout("true");
				Intent i = new Intent(AccountMenuActivity.this, InsertProductKeyOptionActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the flag is true by the time
		// the screen underneath resumes.
		menuExit = true;
		super.onBackPressed();
		// Called after the finish so that the fade replaces the default closing animation.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public static boolean isMenuExit() {
		return menuExit;
	}
}
