/*
 * Login step of the setup wizard. It checks for a network connection and validates the typed email
 * and password, then starts a FreeProductLoginAsynctask with the trimmed values. A second button
 * asks for a password reset for the typed email, through either the new backend transaction or the
 * older async task, as Config.USE_NEW_BACKEND selects. An email saved earlier is filled in when
 * the screen opens. The activity stores itself in a public static field, which the handlers here
 * use as the context for toasts and for the network check.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.asynctasks.ForgotPasswordAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.FreeProductLoginAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.LoginAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.TrialLoginAsynctask;
import com.belvator.privacyadvisor.wizard.customhtppsclient.NetworkUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.ForgotPasswordTransaction;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.LoginTransaction;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.TrialLoginTransaction;

public class WizardLoginActivity extends Activity {

	/**
	 * Set in onCreate; used as the Context for the network check and for toasts.
	 */
	public static Activity activityInstance;

	// values
	private EditText userEmail;
	private EditText userPassword;
	/**
	 * Raw field text, read again on each tap; trimming happens only where the values are checked
	 * and sent.
	 */
	private String email = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_login);

		userEmail = (EditText) findViewById(R.id.editText1);
		userPassword = (EditText) findViewById(R.id.EditText01);

		activityInstance = this;
		
		// Reads the saved email, or an empty string if none was stored.
		String inputEmail = 
				PreferenceManager.getDefaultSharedPreferences(this).getString(
						"email", "");
		
		// With the email already known, focus moves to the password field so the user can type it
		// directly.
		if(inputEmail.length() > 0){
			userEmail.setText(inputEmail);
			userPassword.requestFocus();
		}
		
		Button loginBtn = (Button) findViewById(R.id.button1);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				email = userEmail.getText().toString();
				password = userPassword.getText().toString();

				// Checks run in order: connection, then a non-empty email and password with '@' in
				// the email, then SecureDeviceUtils.checkPassword. The first failure shows its own
				// toast and nothing is sent.
				if (NetworkUtils.isInternetAvailable(activityInstance)) {

					// Length is tested on the trimmed text but '@' on the raw text. For example, "
					// " fails as empty, while " a@b " passes and is sent as "a@b".
					if (email.trim().length() > 0
							&& password.trim().length() > 0
							&& email.contains("@")) {

						if (SecureDeviceUtils.checkPassword(password)) {
							
							String isFreeVersion = "0";
							
							if(isFreeVersion.equals("0"))
							{
								FreeProductLoginAsynctask fpla =
										
										new FreeProductLoginAsynctask(WizardLoginActivity.this, email.trim(), password.trim());
								
								fpla.execute();
							}
							else {
								
								String productKey = PreferenceManager.getDefaultSharedPreferences(WizardLoginActivity.this)
								.getString("licenseKey", "false");
								
								if (productKey.matches("false")) {
		
									if(Config.USE_NEW_BACKEND)
									{
										TrialLoginTransaction.setActivityInstance(WizardLoginActivity.this);
										TrialLoginTransaction.processTransaction(email.trim(), password.trim());
									}
									else
									{
										TrialLoginAsynctask.setActivityInstance(WizardLoginActivity.this);
										new TrialLoginAsynctask().execute(email.trim(), password.trim());
									}
									
								} else {
									
									String licenseNr = PreferenceManager.getDefaultSharedPreferences(WizardLoginActivity.this)
									.getString("licenseKey", "false");
									
									if(Config.USE_NEW_BACKEND)
									{
										LoginTransaction.setActivityInstance(WizardLoginActivity.this);
										LoginTransaction.processTransaction(email.trim(), password.trim(), licenseNr, true);
									}
									else
									{
										LoginAsynctask
										.setActivityInstance(WizardLoginActivity.this);
										
										LoginAsynctask login = new LoginAsynctask(true);
										
										login.execute(email.trim(), password.trim(),
												licenseNr);
									}
								}
							}
							
						} else {
							Toast.makeText(activityInstance,
									"Please fill out a valid Password!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activityInstance,
								"Please enter a valid email/password!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activityInstance, "No Internet Connection!",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		Button forgotPassBtn = (Button) findViewById(R.id.Button01);
		forgotPassBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only a non-empty trimmed email is needed here; unlike login, there is no '@'
				// check and no password.
				email = userEmail.getText().toString();
				
				if(NetworkUtils.isInternetAvailable(activityInstance)){
					if(email.trim().length() > 0){
						
						String trimmedEmail = email.trim();
						
						// Both backends are given this activity before the request starts.
						if(Config.USE_NEW_BACKEND)
						{ 
							ForgotPasswordTransaction.setActivityInstance(WizardLoginActivity.this);
							ForgotPasswordTransaction.processTransaction(trimmedEmail); 
						}
						else
						{
							ForgotPasswordAsynctask.setActivityInstance(WizardLoginActivity.this);
							new ForgotPasswordAsynctask().execute(trimmedEmail);
						}
					}else{
						Toast.makeText(activityInstance, "Please enter a valid email!",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activityInstance, "No Internet Connection!",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

}
