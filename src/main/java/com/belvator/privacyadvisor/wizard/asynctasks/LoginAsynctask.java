/*
 * Logs in with an email, password and license key. On success it saves the credentials and moves
 * on to the final wizard step; otherwise it shows a toast for the server's error code. The caller
 * sets the static activityInstance and passes three arguments to execute. onPreExecute shows a
 * progress dialog, and doInBackground posts a form-encoded request with device details, returning
 * the body or "FATAL_ERROR". onPostExecute parses the JSON reply. statusCode and the input fields
 * carry state from the background step to the UI step.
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
import com.belvator.privacyadvisor.wizard.WizardFinalStepActivity;
import com.belvator.privacyadvisor.wizard.customhtppsclient.CustomHttpsClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsynctask extends AsyncTask<String,Void,String> {

	ProgressDialog checkLicenseProgressDialog;	
	int statusCode;
	
	String userInputEmail;
	String userInputPassword;
	String licenseNr;
	/**
	 * Static and shared by every instance. It must be set through setActivityInstance before
	 * execute, because the dialog, the device lookups, the stored preferences and the navigation
	 * all use it.
	 */
	public static Activity activityInstance;
	
	/**
	 * Decides whether doInBackground runs the password through encryptPassword before posting it.
	 */
	private boolean shouldEncrypt = false;
	
	public LoginAsynctask(boolean shouldEncrypt){
		this.shouldEncrypt = shouldEncrypt;
	}
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    

		checkLicenseProgressDialog = new ProgressDialog(activityInstance);
		checkLicenseProgressDialog.setMessage("Please wait..");
		checkLicenseProgressDialog.setCancelable(false);
		checkLicenseProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... userInput) {

		String password;
		
		// Arguments are read by position in the order email, password, license key. Fewer than
		// three throws ArrayIndexOutOfBoundsException.
		String userInputEmail = userInput[0];
		this.userInputEmail = userInputEmail;

		String userInputPassword = userInput[1];
		// The field keeps the input as given. onPostExecute passes it to encryptPassword when
		// saving, whatever shouldEncrypt was.
		this.userInputPassword = userInputPassword;
		
		String licenseNr = userInput[2];
		this.licenseNr = licenseNr;		
		
		// Only the posted value is affected; the stored copies are encrypted in onPostExecute
		// either way.
		if (shouldEncrypt){
			password = SecureDeviceUtils.encryptPassword(userInputPassword);
		} else {
			password = userInputPassword;
		}
		
	    InputStream inputStream = null;
	    String jsonResponse;
	    
		HttpClient httpclient = new DefaultHttpClient();
		httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);
	    
	    try {
		    HttpPost httppost = new HttpPost( "https://mdm.vendor.example/v2/" );

		    try {
			    // Fourteen form fields are sent. smart_pid_old and smart_pid_intermediary go with
			    // no value, and "Content-type" travels as a body field, not a header.
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(14);
			    nameValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
			    nameValuePairs.add(new BasicNameValuePair("smart_transaction", "productlogin"));
			    nameValuePairs.add(new BasicNameValuePair("login_email", userInputEmail));
			    nameValuePairs.add(new BasicNameValuePair("login_password", password));
			    nameValuePairs.add(new BasicNameValuePair("dev_os", SecureDeviceUtils.getDeviceAndroidOsVersion(activityInstance)));
			    nameValuePairs.add(new BasicNameValuePair("smart_pid", SecureDeviceUtils.getDevicePID(activityInstance)));
			    nameValuePairs.add(new BasicNameValuePair("smart_vers", SecureDeviceUtils.getDeviceSmartVersion(activityInstance)));
			    // pc_desc is the device name with an "Android " prefix, while dev_name is the bare
			    // name.
			    nameValuePairs.add(new BasicNameValuePair("pc_desc", "Android " + SecureDeviceUtils.getDeviceName()));
			    nameValuePairs.add(new BasicNameValuePair("dev_name", SecureDeviceUtils.getDeviceName()));
			    nameValuePairs.add(new BasicNameValuePair("dev_type", "android"));
			    nameValuePairs.add(new BasicNameValuePair("app_type", "0"));
			    nameValuePairs.add(new BasicNameValuePair("smart_licensekey", licenseNr));
			    nameValuePairs.add(new BasicNameValuePair("smart_pid_old", ""));
			    nameValuePairs.add(new BasicNameValuePair("smart_pid_intermediary", ""));
		    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    } catch (IOException e) {}
		    
		    // Receive response from server
		    HttpResponse response = httpclient.execute(httppost);
		    // Kept in a field because onPostExecute tests it again on the UI thread.
		    statusCode = response.getStatusLine().getStatusCode();
		    
		    // If the connection was ok
		    if ( statusCode == HttpStatus.SC_OK ) {
		        // Get the response content
		        HttpEntity responseEntity = response.getEntity();
	
		        // Get the string from input stream
		        inputStream = responseEntity.getContent();
		        // The body is rebuilt line by line, with a newline appended to each line.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		        
		        
		        StringBuilder jsonResponseString = new StringBuilder();

		        String line = "";
		        while ((line = reader.readLine()) != null) {
		        	jsonResponseString.append(line + "\n");
		        }
		        jsonResponse = jsonResponseString.toString();
		    }
		    // If connection was not ok
		    else {
		    	// A non-200 reply and an I/O failure both become FATAL_ERROR.
		    	jsonResponse = "FATAL_ERROR";
		    }
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    	jsonResponse = "FATAL_ERROR";
	    }
	    finally {
	    	// Only the 200 branch opens the stream. Errors while closing are ignored.
	    	if (inputStream != null) { try { inputStream.close(); } catch (Exception e) { } }
	    }
	    	    
	 
	    return jsonResponse;
	    
	}

	@Override
	protected void onPostExecute(String jsonStringResponse) {
	
		// A whole-string match, so a 200 body ending in a newline never equals the marker. This
		// branch dismisses the dialog itself because it returns before the shared dismiss.
		if (this.statusCode != HttpStatus.SC_OK || jsonStringResponse.matches("FATAL_ERROR")) {
			Toast.makeText(activityInstance, "A server error has occured!", 200).show();
			checkLicenseProgressDialog.dismiss();
			return;
		}
	    
	    
		// JSON parsing
		JSONObject responseObject;
			
		try {
			// A parse failure or a missing "response" key jumps to the catch. The catch only logs,
			// so the user sees no toast in that case.
			responseObject = new JSONObject(jsonStringResponse);
            //Get the instance of JSONObject and parse the jsonString object
			
			//Get json 'response' value
			String jsonSvResonseValue = responseObject.getString("response");
			
			// Check response
			// response = 0 (FAILED) || response = 1 (SUCCESS)
			if (jsonSvResonseValue.matches("1")) {

				// Save user & pass to SharedPreferences of Android
				PreferenceManager.getDefaultSharedPreferences(activityInstance).edit().putString("email", userInputEmail).apply();
				// Email is stored as typed, while "password" and "passnew" both receive the same
				// encryptPassword output. Each apply writes asynchronously.
				PreferenceManager.getDefaultSharedPreferences(activityInstance).edit().putString("password", SecureDeviceUtils.encryptPassword(userInputPassword)).apply();
				PreferenceManager.getDefaultSharedPreferences(activityInstance).edit().putString("passnew", SecureDeviceUtils.encryptPassword(userInputPassword)).apply();
				
				// Go to next activity, along with a transition animation
				Intent i = new Intent(activityInstance, WizardFinalStepActivity.class);				
				// Opens the final step with a fade transition and finishes this activity.
				activityInstance.startActivity(i);
				activityInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				activityInstance.finish();

			}
			
			// response = 0
			if (jsonSvResonseValue.matches("0")) {

				// Reached only for response "0". A response that is neither "1" nor "0" shows no
				// toast but still dismisses the dialog.
				String errorFromServerByMsg;
				String err_code;
				
				// Fallback text for any err_code not matched below.
				errorFromServerByMsg = "Server error!";
				
				
				// A missing err_code throws JSONException, and the catch skips the toast.
				err_code =
				responseObject.getString("err_code");
				
				
				// err_code = 101 (Email address already in use)
				if (err_code.matches("101")) {
					// The checks run one after another, but each compares the whole string against
					// a different code, so at most one overwrites the message.
					errorFromServerByMsg = "Email address already in use. For this account you should use " +
							"the same password set in first time, If you don't " +
							"remember it click in 'Forgot Account Password?'.";
				}
				
				// err_code = 104 (key associated with a different account)
				if (err_code.matches("104")) {
					errorFromServerByMsg = "Key Associated with Different account. If you are the owner " +
							"of this key and you want to modify the account, please contact our support at: " +
							"support@vendor.example";
				}
				
				// err_code = 103 (product/email mismatch)
				if (err_code.matches("103")) {
					errorFromServerByMsg = "The email you provided does not match the product.";
				}
				
				// err_code = 100
				if (err_code.matches("100")) {
					errorFromServerByMsg = "Invalid or incorrect license key.";
				}
				
				// err_code = 105
				if (err_code.matches("105")) {
					errorFromServerByMsg = "Maximum number of installs reached.";
				}
				
				// err_code = 106
				if (err_code.matches("106")) {
					errorFromServerByMsg = "Server error - Could not save data!";
				}
				
				// err_code = 116 (This Device Registered Different Email Address)
				if (err_code.matches("116")) {
					errorFromServerByMsg = "This device has been registered under a different account!";
				}
				// err_code = 108
				if (err_code.matches("108")) {
					errorFromServerByMsg = "Email address is not valid!";
				}

				// Prepare final error message to be displayed!
				Toast.makeText(activityInstance, errorFromServerByMsg, 200).show();
				
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    // Runs after navigation on success and after a logged JSON error, so the dialog is
	    // dismissed on those paths too.
	    checkLicenseProgressDialog.dismiss();

	}

	public static Activity getActivityInstance() {
		return activityInstance;
	}

	public static void setActivityInstance(Activity activityInstance) {
		// Replaces the activity used by every instance of this task, so it must be called before
		// execute.
		LoginAsynctask.activityInstance = activityInstance;
	}
	
	
}
