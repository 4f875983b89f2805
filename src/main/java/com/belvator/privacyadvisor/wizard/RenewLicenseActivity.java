/*
 * Lets the user renew by entering a product key or by buying. A tap on the renew button first
 * needs a connection, else a short toast shows. A non-blank key is then checked through the
 * transaction class or the async task, chosen by Config.USE_NEW_BACKEND. A blank key starts a
 * Google payment instead. The buy button opens WizardBuyNowActivity. The static globalActivity
 * holds the instance created last.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckProductKeyAsynctask;
import com.belvator.privacyadvisor.wizard.customhtppsclient.NetworkUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.CheckProductKeyTransaction;
import com.belvator.privacyadvisor.wizard.payment.PaymentUtils;

public class RenewLicenseActivity extends Activity{

	
	EditText productKey;
	Button renewBelvatorBtn;
	Button buyProductKeyBtn;
	public static Activity globalActivity;
	
	
	String productKeyUserValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_renew);
		
		globalActivity = this;
		productKey = (EditText) findViewById(R.id.editText1);
		renewBelvatorBtn = (Button) findViewById(R.id.button1a);
		buyProductKeyBtn = (Button) findViewById(R.id.Button01);
		
		// The key field is cleared on every creation, so a recreated screen starts blank.
		productKey.setText("");
		
		renewBelvatorBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The key is read at tap time rather than tracked while typing.
				productKeyUserValue = productKey.getText().toString();
				
			
				boolean isNework = NetworkUtils.isInternetAvailable(RenewLicenseActivity.this);
				
				if (isNework) {
					if (productKeyUserValue.trim().length() > 0) {
						
						if (Config.USE_NEW_BACKEND) {
							// The activity is registered with the chosen backend path before the
							// key is passed to it.
							CheckProductKeyTransaction.setGlobalInstance(RenewLicenseActivity.this);
							CheckProductKeyTransaction.processTransaction(productKeyUserValue);
						}else{
							CheckProductKeyAsynctask.setGlobalInstance(RenewLicenseActivity.this);
							
							new CheckProductKeyAsynctask().execute(productKeyUserValue);
						}
						
					}else{
						
						// A blank or whitespace-only key, e.g. "  ", leads to payment rather than
						// an error message.
						PaymentUtils.makeGooglePayment(RenewLicenseActivity.this);
					}
				} else {
					Toast.makeText(RenewLicenseActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		buyProductKeyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(RenewLicenseActivity.this,WizardBuyNowActivity.class);
				startActivity(i);
				// Replaces the default transition with a fade for the opened screen.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
	}
	
	public static Activity getGlobalActivity() {
		return globalActivity;
	}

	public static void setGlobalActivity(Activity globalActivity) {
		RenewLicenseActivity.globalActivity = globalActivity;
	}

	

}
