/*
 * Sends a forgot-account-password request for one email address to the backend and reports the
 * result to the user with toasts. The caller sets the static activityInstance before executing.
 * onPreExecute shows a progress dialog on it. doInBackground posts a form-encoded request and
 * returns either the reply body or the marker "FATAL_ERROR". onPostExecute reads the JSON
 * "response" and "info" fields to choose a message, then dismisses the dialog. The HTTP status is
 * kept in a field so the UI-thread step can check it again after the background step finishes.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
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

public class ForgotPasswordAsynctask extends AsyncTask<String,Void,String> {

	ProgressDialog checkLicenseProgressDialog;	
	int statusCode;
	String userInputEmail;
	/**
	 * Static, so it is shared by every instance of this task. It must be set through
	 * setActivityInstance before execute, because the dialog, the device PID lookup and the toasts
	 * all use it.
	 */
	public static Activity activityInstance;
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    

		checkLicenseProgressDialog = new ProgressDialog(activityInstance);
		checkLicenseProgressDialog.setMessage("Please wait..");
		checkLicenseProgressDialog.setCancelable(false);
		// The dialog is not cancelable, so it stays up until onPostExecute dismisses it on one of
		// its two exits.
		checkLicenseProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... userInput) {
	
		// Only the first argument is read. Executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		String userInputEmail = userInput[0];
		// Copied into the field so that onPostExecute can show the address in the success toast.
		this.userInputEmail = userInputEmail;

		// This transaction sends the license key field with no value.
		String smartLicenseKey = "";
		

		
	    InputStream inputStream = null;
	    String jsonResponse;
	    
		HttpClient httpclient = new DefaultHttpClient();
		// The client returned by the wrapper replaces the default one and is the client that
		// executes the request.
		httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);
	    
	    try {
		    HttpPost httppost = new HttpPost( "https://mdm.vendor.example/v2/" );

		    try {
			    // Five form fields are sent. "Content-type" goes as an ordinary name/value pair in
			    // the body, not as an HTTP header.
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			    nameValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
			    nameValuePairs.add(new BasicNameValuePair("smart_transaction", "forgotaccountpassword"));
			    nameValuePairs.add(new BasicNameValuePair("login_email", userInputEmail));
			    nameValuePairs.add(new BasicNameValuePair("smart_licensekey", smartLicenseKey));
			    nameValuePairs.add(new BasicNameValuePair("smart_pid", SecureDeviceUtils.getDevicePID(activityInstance)));
		    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    } catch (IOException e) {}
		    
		    // Receive response from server
		    HttpResponse response = httpclient.execute(httppost);
		    // Stored in the field rather than a local variable, because onPostExecute tests it
		    // again on the UI thread.
		    statusCode = response.getStatusLine().getStatusCode();
		    
		    // If the connection was ok
		    if ( statusCode == HttpStatus.SC_OK ) {
		        // Get the response content
		        HttpEntity responseEntity = response.getEntity();
	
		        // Get the string from input stream
		        inputStream = responseEntity.getContent();
		        // The body is read line by line and each line is appended with a trailing newline.
		        // JSON parsing treats those newlines as whitespace.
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
		    	// A non-200 status gives the same marker as an I/O failure, so onPostExecute
		    	// handles both the same way.
		    	jsonResponse = "FATAL_ERROR";
		    }
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    	jsonResponse = "FATAL_ERROR";
	    }
	    finally {
	    	// The stream is opened only in the 200 branch, so the null check skips closing on the
	    	// other paths. Errors while closing are ignored.
	    	if (inputStream != null) { try { inputStream.close(); } catch (Exception e) { } }
	    }
	    	    
	 
	    return jsonResponse;
	    
	}

	@Override
	protected void onPostExecute(String jsonStringResponse) {
	
		// matches needs the whole string to match. Only a body that is exactly FATAL_ERROR takes
		// this branch, and a 200 body, which ends in a newline, cannot.
		if (this.statusCode != HttpStatus.SC_OK || jsonStringResponse.matches("FATAL_ERROR")) {
			Toast.makeText(activityInstance, "A server error has occured!", 200).show();
			// This branch returns before the shared dismiss at the end, so it dismisses the dialog
			// itself.
			checkLicenseProgressDialog.dismiss();
			return;
		}
	    
	    
		// JSON parsing
		JSONObject responseObject;
		
		
		try {
			responseObject = new JSONObject(jsonStringResponse);
            //Get the instance of JSONObject and parse the jsonString object
			
			//Get json 'response' value
			String jsonSvResonseValue = responseObject.getString("response");
			
			// Check response
			// response = 1 (SUCCESS), anything else is a failure
			if (jsonSvResonseValue.matches("1")) {

				// "info" is read only when "response" is "1". A missing key throws JSONException
				// and control goes to the catch below.
				String jsonSvResonseInfo = responseObject.getString("info");
				
				// info = 1 (all OK - email sent)
				if (jsonSvResonseInfo.matches("1")) {
					 Toast.makeText(activityInstance, "An email has been sent to " + userInputEmail + "!", 200).show();
				}
				// info = 116 (device registered under a different account)
				else if (jsonSvResonseInfo.matches("116")) {
					 Toast.makeText(activityInstance, "This device has been registered under a different account!", 200).show();
				}
				// any other info value (FAILED)
				else {
					 Toast.makeText(activityInstance, "Unable to send the email at this time.", 200).show();
				}			
				
				
			}
			// response other than 1
			else {
				 Toast.makeText(activityInstance, "Unable to send the email at this time.", 200).show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable JSON or a missing key shows the generic server-error toast. Control then
			// continues to the dismiss below.
			Toast.makeText(activityInstance, "A server error has occured!", Toast.LENGTH_SHORT).show();
		}

	    // The dialog is dismissed here on every path that does not take the early return above.
	    checkLicenseProgressDialog.dismiss();

	}

	public static Activity getActivityInstance() {
		return activityInstance;
	}

	/**
	 * Replaces the activity used by every instance of this task, so it must be called before
	 * execute.
	 */
	public static void setActivityInstance(Activity activityInstance) {
		ForgotPasswordAsynctask.activityInstance = activityInstance;
	}
	
	
}
