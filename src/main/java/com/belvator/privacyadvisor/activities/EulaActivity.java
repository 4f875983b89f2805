/*
 * Shows the licence agreement screen. Accept opens the language selection wizard with a fade
 * transition and finishes this screen, so back does not return to it. Decline only finishes the
 * screen.
 */
package com.belvator.privacyadvisor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.WizardLanguageSelectionActivity;

public class EulaActivity extends Activity {
	private Button accept;
	private Button decline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eula);
		
		// In this layout button2 is the accept button and button1 is decline.
		accept = (Button) findViewById(R.id.button2);
		decline = (Button) findViewById(R.id.button1);
		
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(EulaActivity.this,
						WizardLanguageSelectionActivity.class);
				EulaActivity.this.startActivity(i);
				EulaActivity.this.overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
				EulaActivity.this.finish();
			}
		});
		decline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EulaActivity.this.finish();
			}
		});
	}
}
