/*
 * Lets the user choose between logging in and registering, and opens WizardLoginActivity or
 * WizardRegisterActivity with a fade. Each button finishes this chooser after starting the next
 * screen, so pressing back from there skips it.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.belvator.privacyadvisor.R;

public class WizardLoginRegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_loginregister);

		Button loginBtn = (Button) findViewById(R.id.button1a);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WizardLoginRegisterActivity.this, WizardLoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
			
		});

		Button registerBtn = (Button) findViewById(R.id.Button01);
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WizardLoginRegisterActivity.this, WizardRegisterActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
			
		});
	}
}
