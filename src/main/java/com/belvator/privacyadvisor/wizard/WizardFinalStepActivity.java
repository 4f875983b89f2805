/*
 * Last step of the setup wizard. It marks setup as complete in the default shared preferences as
 * soon as it is created, then offers either the tutorial or going straight to MainActivity. Both
 * buttons finish this activity after starting the next one, so back does not return here.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;

public class WizardFinalStepActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_finalstep);

		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putBoolean("setupComplete", true).apply();
		
		Button startTutorial = (Button) findViewById(R.id.button1);
		startTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WizardFinalStepActivity.this, WizardTutorialActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
			
		});

		Button skipTutorial = (Button) findViewById(R.id.Button01);
		skipTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// skip tutorial
				PreferenceManager.getDefaultSharedPreferences(WizardFinalStepActivity.this).edit()
				.putBoolean("setupComplete", true).apply();
				
				Intent i = new Intent(WizardFinalStepActivity.this, MainActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
				
				// Only the skip path unlocks MainActivity here; the tutorial button does not call
				// this.
				MainActivity.setUnlocked(true); 
			}
			
		});
	}

}
