/*
 * Handles the account-creation screen. On a button press it reads the email field and the two
 * password fields, checks the connection and the input, and then either starts a login task or
 * shows a toast naming the first check that failed. The activity stores itself in a static field
 * in onCreate. The network check, the toasts and the login helpers it passes itself to all reach
 * it through that field. The checks run in a fixed order, so a user with no connection only ever
 * sees the connection message, whatever was typed.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.asynctasks.FreeProductLoginAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.LoginAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.TrialLoginAsynctask;
import com.belvator.privacyadvisor.wizard.customhtppsclient.NetworkUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.LoginTransaction;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.TrialLoginTransaction;

public class WizardRegisterActivity extends Activity{
	
	/**
	 * Set in onCreate and not cleared here, so it points at the most recently created instance.
	 * The click handler reads it through getActivityInstance.
	 */
	public static Activity activityInstance=null;
	private EditText userEmail;
	private EditText userPassword;
	private EditText userPasswordCheck;
	/**
	 * Overwritten with the raw field text on each click; the trimmed copies are what get sent
	 * onward.
	 */
	private String email = "";
	private String password = "";
	private String password2 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_register);
		// Must run before the click listener can fire, because the connectivity check and every
		// toast take their context from the static field.
		WizardRegisterActivity.setActivityInstance(this);
		
		userEmail = (EditText)findViewById(R.id.textView1);
		userPassword = (EditText)findViewById(R.id.EditText01);
		userPasswordCheck = (EditText)findViewById(R.id.EditText02);
		
		Button createAccountBtn = (Button) findViewById(R.id.button1);
        createAccountBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
            	email = userEmail.getText().toString();
            	password = userPassword.getText().toString();
            	password2 = userPasswordCheck.getText().toString();
            	if(NetworkUtils.isInternetAvailable(WizardRegisterActivity.getActivityInstance())){
            		// Blank or whitespace-only input fails this check. The email only needs to
            		// contain an @ somewhere, so "a@" passes.
            		if(email.trim().length()>0 && password.trim().length()>0 && email.contains("@")){
            			// The passwords are compared untrimmed, so "abc " and "abc" count as
            			// different even though both would be sent as "abc".
            			if(password.equals(password2)){
            				if(SecureDeviceUtils.checkPassword(password)){
                				//CHECK IF THIS PRODUCT IS FREE OR NOT!
                				if("0".equals("0")){
                					// Email and password are trimmed before being passed, so
                					// surrounding spaces never reach the login task.
                					new FreeProductLoginAsynctask(WizardRegisterActivity.this,email.trim(),password.trim()).execute();
                				}else{
                					//Check if this is trial login or real one by checking the stored license key
                					//SHARED PREF
                					String isTrial = PreferenceManager.getDefaultSharedPreferences(WizardRegisterActivity.this).getString("licenseKey", "false");
                					// matches needs the whole string to equal "false", which is
                					// also the default, so the trial path is taken when no license
                					// key has been stored.
                					if(isTrial.matches("false")){
                						//THIS IS TRIAL LICENSE
                						if(Config.USE_NEW_BACKEND){
                							TrialLoginTransaction.setActivityInstance(WizardRegisterActivity.this);
                							TrialLoginTransaction.processTransaction(email.trim(), password.trim());
                						}else{
                							TrialLoginAsynctask.setActivityInstance(WizardRegisterActivity.this);
                    						new TrialLoginAsynctask().execute(email.trim(),password.trim());
                						}
                					}else{
                						String licenseNr = PreferenceManager.getDefaultSharedPreferences(WizardRegisterActivity.this).getString("licenseKey", "false");
                						if(Config.USE_NEW_BACKEND){
                							LoginTransaction.setActivityInstance(WizardRegisterActivity.this);
                							LoginTransaction.processTransaction(email.trim(), password.trim(), licenseNr, true);
                						}else{
                							LoginAsynctask.setActivityInstance(WizardRegisterActivity.this);
                        					new LoginAsynctask(true).execute(email.trim(), password.trim(), licenseNr);
                						}
                					}
                				}
                			}else{
                				Toast.makeText(getActivityInstance(), "Please fill out a valid Password!", Toast.LENGTH_SHORT).show();
                			}
            			}else{
            				Toast.makeText(getActivityInstance(), "Your passwords do not match!", Toast.LENGTH_SHORT).show();
            			}
            		}else{
            			Toast.makeText(getActivityInstance(), "Please enter a valid email/password!", Toast.LENGTH_SHORT).show();
            		}
            	}else{
            		Toast.makeText(getActivityInstance(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
            	}
            } 
        });
	}
	
	public static Activity getActivityInstance(){
    	return activityInstance;
    }
    
    public static void setActivityInstance(Activity activity){
    	activityInstance = activity;
    }
}
