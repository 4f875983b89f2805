/*
 * Shows the tutorial screen with four HTML-formatted hints and a finish button. The button does
 * the same as the one on the second tutorial fragment: it records setup as complete and returns to
 * MainActivity, starting it only when no global instance exists.
 */
package com.belvator.privacyadvisor.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;

public class WizardTutorialActivity extends FragmentActivity{
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_tutorial);
		
		String brandLicense = "Belvator";
		// The pattern is a fixed literal that never matches "BELVATOR", so brandLicense stays
		// "Belvator".
		if("BELVATOR".matches("LEGACYDIRECT")){
			brandLicense = "Legacy Direct";
		}
		
		TextView tv = (TextView)findViewById(R.id.textView3);  
		// Html.fromHtml turns the b tags into bold spans; the brand name is prepended as plain
		// text.
		tv.setText(Html.fromHtml(brandLicense+" <b>Privacy</b> Advisor once actived will scan in background every application installed in the device")); 
		
		TextView tv1 = (TextView)findViewById(R.id.textView1as);  
		tv1.setText(Html.fromHtml("Touch the  <b>shield</b> to scan the permission in use by every app installed on the device")); 
		
		TextView tv2 = (TextView)findViewById(R.id.textView1sas);  
		tv2.setText(Html.fromHtml("Click to visit <b>Low | Medium | High</b> \n categories in order to see the \n applications listed in that category")); 
		
		TextView tv3 = (TextView)findViewById(R.id.textView1saas);  
		tv3.setText(Html.fromHtml("In <b>Medium | High</b> categories you \n can mark every application to trusted,\n once marked it will movet to the Low \n Risk Apps list")); 
		

		Button finishTutorialBtn = (Button) findViewById(R.id.button1);
		finishTutorialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same key that WizardUtils.checkAppStatus tests; once it is true,
				// later launches go past the EULA screen.
				PreferenceManager.getDefaultSharedPreferences(WizardTutorialActivity.this).edit().putBoolean("setupComplete", true).apply();
				// With a MainActivity instance registered, finishing is all that happens.
				// Otherwise MainActivity is started before this activity finishes, with a fade in
				// place of the default transition.
				if(MainActivity.getGlobalInstance() != null){
					finish();
				}else{
					Intent i = new Intent(WizardTutorialActivity.this, MainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			}
		});
		
	}
	
}
