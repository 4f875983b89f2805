/*
 * Logs in to a free product in the background and, on success, moves on to the final wizard step.
 * The constructor takes the activity and the credentials, so execute needs no arguments.
 * doInBackground hands the login to the backend SDK Gateway and returns its integer code.
 * onPostExecute dismisses the progress dialog and maps that code either to navigation or to a long
 * toast.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;

public class FreeProductLoginAsynctask extends AsyncTask<String,Void,Integer> {

	ProgressDialog checkLicenseProgressDialog;	
	int statusCode;
	String userInputEmail;
	String userInputPassword;
	
	private Activity activityInstance;
	
	public FreeProductLoginAsynctask(Activity activityInst, String email, String password) {
		super();
		this.activityInstance = activityInst;
		this.userInputEmail = email;
		this.userInputPassword = password;
	};

	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    

		checkLicenseProgressDialog = new ProgressDialog(activityInstance);
		checkLicenseProgressDialog.setMessage("Please wait..");
		checkLicenseProgressDialog.setCancelable(false);
		checkLicenseProgressDialog.show();
	}
	
	@Override
	protected Integer doInBackground(String... userInput) {
		
		// Any varargs passed to execute are ignored; the values come from the fields set in the
		// constructor.
		return com.belvator.privacyadvisor.wizard.defenxbackendsdk.Gateway.freeProductLogin(activityInstance, userInputEmail, userInputPassword);

	    
	}

	@Override
	protected void onPostExecute(Integer jsonRsCode) {	    
	    
		// The dialog is dismissed before the switch, because the success case returns early and
		// skips the toast.
		if ( checkLicenseProgressDialog != null ) checkLicenseProgressDialog.dismiss();

        String message = "";
        int toastTime = Toast.LENGTH_LONG;
        switch (jsonRsCode)
        {
        // Code 1 opens the final step with a fade transition and finishes this activity, returning
        // before any toast is shown.
        case 1: // SUCCESS
        	Intent i = new Intent(activityInstance, WizardFinalStepActivity.class);				
			activityInstance.startActivity(i);
			activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			activityInstance.finish();
			return;
		case 11724:
			message = "Application type is not free!";
			break;
			
		case 11104:
			message = "Invalid email format";
			break;
			
		case 11711:
			message = "Login failed - Wrong password!";
			break;
		
		case 11307:
			message = "Device assigned to different email!";
			break;
		
		case -1:
			message = "A server error has occured!";
			break;
			
		// Any code not listed above, 0 included, shows the generic login failure.
		default:
			message = "Login failed!";
			break;	
        }
        
     	Toast.makeText(activityInstance, message, toastTime).show();

	}
}
