/*
 * Signs the user into a trial account with the email and password passed to execute(). On success
 * it stores them in the default shared preferences and picks the next wizard screen from stored
 * flags. onPreExecute shows a blocking progress dialog, doInBackground posts the form and returns
 * the raw body or the sentinel "FATAL_ERROR", and onPostExecute parses that on the UI thread and
 * finally dismisses the dialog. setActivityInstance must be called before execute(), because the
 * static activity is the Context for all three phases.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardBuyNowActivity;
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;
import com.belvator.privacyadvisor.wizard.WizardProductKeyActivity;
import com.belvator.privacyadvisor.wizard.customhtppsclient.CustomHttpsClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialLoginAsynctask extends AsyncTask<String, Void, String> {
	
	/**
	 * Set on the background thread and read in onPostExecute; it stays 0 if execute throws before
	 * a response, which leads to the generic error toast.
	 */
	int statusCode;
	public static Activity activityInstance;
	String userInputEmail;
	String userInputPassword;
	ProgressDialog checkLicenseProgressDialog;
	
	
	/**
	 * Called when the object is created
	 */
	public TrialLoginAsynctask() {
		super();
	}
	
	
	/**
	 * Prepares the AsyncTask
	 */
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		
		// The dialog is not cancelable, so the user stays blocked until onPostExecute dismisses it
		// at its end.
		checkLicenseProgressDialog = new ProgressDialog(activityInstance);
		checkLicenseProgressDialog.setMessage("Please wait..");
		checkLicenseProgressDialog.setCancelable(false);
		checkLicenseProgressDialog.show();
		
	}
	
	
	@Override
	protected String doInBackground(String... functionRequested) {
		
		// execute() needs at least two arguments, email then password; fewer arguments throw
		// ArrayIndexOutOfBoundsException on the background thread. They are kept in fields because
		// onPostExecute stores them on success.
		userInputEmail = functionRequested[0];
		userInputPassword = functionRequested[1];
		
		String result = "";  // Stores server response
		
		 InputStream isServerResponse = null;
		
		   // Create a new HttpClient and Post Header
		   HttpClient httpclient = new DefaultHttpClient();
		   
		   httpclient =  CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);
		   
		   try {
		    HttpPost httppost = new HttpPost("https://mdm.vendor.example/v2/");
		    
		    try{
	            // Add your data
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
		    	// Eleven form fields; the password is sent in the form returned by
		    	// SecureDeviceUtils.encryptPassword, and the last two fields go out empty. An
		    	// IOException while building the entity is caught below, and the post is then sent
		    	// without a body.
		    	nameValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
	            nameValuePairs.add(new BasicNameValuePair("smart_transaction", "trialproductlogin"));
	            nameValuePairs.add(new BasicNameValuePair("email", userInputEmail));
	            nameValuePairs.add(new BasicNameValuePair("password", SecureDeviceUtils.encryptPassword(userInputPassword)));
	            nameValuePairs.add(new BasicNameValuePair("dev_os", SecureDeviceUtils.getDeviceAndroidOsVersion(activityInstance)));
	            nameValuePairs.add(new BasicNameValuePair("smart_pid", SecureDeviceUtils.getDevicePID(activityInstance)));
	            nameValuePairs.add(new BasicNameValuePair("smart_vers", SecureDeviceUtils.getDeviceSmartVersion(activityInstance)));
	            nameValuePairs.add(new BasicNameValuePair("dev_name", SecureDeviceUtils.getDeviceName()));
	            nameValuePairs.add(new BasicNameValuePair("dev_type", "android"));
	            nameValuePairs.add(new BasicNameValuePair("smart_pid_old", ""));
	            nameValuePairs.add(new BasicNameValuePair("smart_pid_intermediary", ""));
	            
	            
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        } catch (IOException e) {
	        }
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpclient.execute(httppost);
		    statusCode = response.getStatusLine().getStatusCode();
		    
		    // Only a 200 leads to the body being read; any other status returns FATAL_ERROR.
		    if(statusCode==200)
		    {
		    	//Get http response into inputstring
			    HttpEntity entity = response.getEntity();
			    isServerResponse = entity.getContent();
			       
			    
			    BufferedReader reader = new BufferedReader(new InputStreamReader(isServerResponse, "UTF-8"), 8); 
			    StringBuilder sb = new StringBuilder(); 
			    String line = null; 
			    while ((line = reader.readLine()) != null) { 
			            // readLine drops line breaks, so each line is re-ended with \n; a body
			            // {"response":"0","err_code":"109"} arrives with a trailing newline, which
			            // JSONObject accepts.
			            sb.append(line + "\n"); 
			    } 
			    result = sb.toString(); 
		    }
		    else
		    {
		    	// Server error - Return error code
		    	result = "FATAL_ERROR";
		    }
		   
		} 
		   catch (IOException e)
		{
		   e.printStackTrace();
		   // A failure in execute or during the read shares the sentinel used for non-200 replies.
		   result = "FATAL_ERROR";
		}
		     finally {
		         try{
		        	 // The stream is null unless a 200 body was opened; that exception, like any
		        	 // from close itself, is absorbed below.
		        	 isServerResponse.close();
		         }
		         catch (Exception squish) {}
		}
		return result;
		
	
	}
	
	
	
	/**
	 * Called when the request resolves
	 */
	protected void onPostExecute(String JSON_STRING) {
		
		// A 200 followed by a failed read still returns the sentinel, hence the second check;
		// String.matches compares the whole string, so only an exact FATAL_ERROR is rejected.
		if(statusCode==200 && !JSON_STRING.matches("FATAL_ERROR"))
		{
			// We have an HTTP server response
			try {
				
				
				JSONObject jsonObj = new JSONObject(JSON_STRING);
				
				String jsonSvResonseValue = jsonObj.getString("response");
				
				// Only a value of exactly "1" counts as success.
				if(jsonSvResonseValue.matches("1")){
					
					// Trial Login successful! - Add login information to SharedPreferences
					
					
					
					PreferenceManager.getDefaultSharedPreferences(activityInstance)
		            .edit()
		            .putString("email", userInputEmail)
		            .apply();
					
					// The same encrypted password is stored under both password and passnew, while
					// the email is stored as typed.
					PreferenceManager.getDefaultSharedPreferences(activityInstance)
		            .edit()
		            .putString("password", SecureDeviceUtils.encryptPassword(userInputPassword))
		            .apply();
					
					PreferenceManager.getDefaultSharedPreferences(activityInstance)
		            .edit()
		            .putString("passnew", SecureDeviceUtils.encryptPassword(userInputPassword))
		            .apply();
					
					
					// ------------------------- Proceed to specific activity based on Free or Trial License --------------------------
					
					
					// check if the configuration is for free or trial version
					if (PreferenceManager.getDefaultSharedPreferences(activityInstance).getString("isFreeVersion", "false").matches("true")) {
						// This is a free version
						
						// Open Wizard complete activity!
						
						Intent wizardFinalStepActIntent = new Intent(activityInstance, WizardFinalStepActivity.class);
						// Taken only when the isFreeVersion preference is exactly "true", with
						// "false" as the default when it is unset; only this branch finishes the
						// current activity.
						activityInstance.startActivity(wizardFinalStepActIntent);
						activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						activityInstance.finish();
						
					}
					else{
						
						// This is a trial version - open the buy screen if buying was requested
						
						if (WizardProductKeyActivity.isBuyClicked()) {
							// On the trial path the buy screen opens only if
							// WizardProductKeyActivity reports a buy click, and the current
							// activity stays open; otherwise no screen change happens here.
							Intent wizardBuyNowActIntent = new Intent(activityInstance, WizardBuyNowActivity.class);
							activityInstance.startActivity(wizardBuyNowActIntent);
							activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
						
					}
					
					// ----------------------------------------------------------------------------------------------------------------
					
					
					
					
				}
				// server reported an error
				if(jsonSvResonseValue.matches("0")){
					
					
					
					// Reached only when response is exactly "0"; other values show no message.
					// err_code picks the text; for example, "115" gives the full-account message,
					// and any unlisted code keeps "Server error!".
					String errorFromServerByMsg = "Server error!";
					
					String err_code = jsonObj.getString("err_code");
					if (err_code.matches("103")) {
						errorFromServerByMsg ="Email address already in use. For this account you should use the same password set in first time, If you don't remember it click in 'Forgot Account Password?'.";
					}
					
					if (err_code.matches("109")) {
						errorFromServerByMsg ="Trial version can be activated only once.";
					}
					
					if (err_code.matches("115")) {
						errorFromServerByMsg ="Can't install trial version. Please install Full account.";
					}
					
					// Besides this task's own dialog, which is dismissed at the end, the dialog
					// held by CheckExistingInstallsAsynctask is closed when it exists.
					if (CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog()!=null) {
						CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog().dismiss();
					}
					
					// show the server error message
					Toast.makeText(activityInstance, errorFromServerByMsg, 200).show();
				}
				
			}
			catch(JSONException E){
				
				
				
				// Malformed JSON or a missing key only prints a trace, and execution still reaches
				// the dismiss below.
				E.printStackTrace();
				
			}
			
			
			
		
		}
		else{
			
			// otherwise show a generic server error toast
			Toast.makeText(activityInstance, "A server error has occured!", 200).show();
		}
		
		// Runs after each branch above, including the JSONException catch and the generic error
		// toast, so the non-cancelable dialog is closed once parsing ends.
		checkLicenseProgressDialog.dismiss();
	}


	/**
	 * @return the activityInstance
	 */
	public static Activity getActivityInstance() {
		return activityInstance;
	}


	/**
	 * @param activityInstance the activityInstance to set
	 */
	public static void setActivityInstance(Activity activityInstance) {
		TrialLoginAsynctask.activityInstance = activityInstance;
	}
	


}
