/*
 * Asks the backend whether this device already has an install and sends the user to the matching
 * wizard screen. onPreExecute captures the product key activity and shows a non-cancelable
 * progress dialog. doInBackground posts the device PID and returns the response body.
 * onPostExecute dismisses the dialog, parses the JSON, and starts the next activity, finishing the
 * current one. The dialog is kept in a static field so other tasks, such as
 * CheckExistingH3GInstallsAsynctask and CheckExistingMSISDNInstallDataAsynctask, can reach it
 * through getCheckLicenseProgressDialog.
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
import com.belvator.privacyadvisor.wizard.WizardLoginActivity;
import com.belvator.privacyadvisor.wizard.WizardLoginRegisterActivity;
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

public class CheckExistingInstallsAsynctask extends AsyncTask<String, Void, String>
{
	/**
	 * Stays 0 if execute throws before a response, which routes onPostExecute to the generic
	 * server-error toast.
	 */
	public int statusCode;
	public static Activity globalInstance;
	/**
	 * Static so tasks that run later can reach it; each onPreExecute replaces it with a new
	 * dialog.
	 */
	public static ProgressDialog checkLicenseProgressDialog;
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// onPreExecute runs on the UI thread, so the dialog below can be built and shown against
		// this activity.
		globalInstance = WizardProductKeyActivity.getActivityInstance();
		
		checkLicenseProgressDialog = new ProgressDialog(globalInstance);
		checkLicenseProgressDialog.setMessage("Please wait..");
		checkLicenseProgressDialog.setCancelable(false);
		checkLicenseProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... data)
	{
		InputStream inputStream = null;
		String result = null;
		
		HttpClient httpclient = new DefaultHttpClient();
	    httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);
	    
		try
		{
		    HttpPost httppost = new HttpPost("https://backend.example/v2/");
		    try
		    {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			 	nameValuePairs.add(new BasicNameValuePair("Content-type","application/json"));
				nameValuePairs.add(new BasicNameValuePair("smart_transaction","checkexistinginstall"));
			 	// Sent as an empty value; the device is described by the three PID fields that
			 	// follow.
			 	nameValuePairs.add(new BasicNameValuePair("smart_licensekey",""));
			 	// All three PID parameters come from the same getDevicePID call, so the current,
			 	// old and intermediary values sent are identical.
			 	nameValuePairs.add(new BasicNameValuePair("smart_pid", SecureDeviceUtils.getDevicePID(globalInstance)));
			 	nameValuePairs.add(new BasicNameValuePair("smart_pid_old", SecureDeviceUtils.getDevicePID(globalInstance)));
			 	nameValuePairs.add(new BasicNameValuePair("smart_pid_intermediary", SecureDeviceUtils.getDevicePID(globalInstance)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    }
		    catch (IOException e) 
		    {
			}

		    HttpResponse response = httpclient.execute(httppost);
		    statusCode  = response.getStatusLine().getStatusCode();
		    if (statusCode == 200)
		    {
			    HttpEntity entity = response.getEntity();
			    inputStream = entity.getContent();
			    
			    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			    StringBuilder sb = new StringBuilder();
	
			    String line = null;
			    while ((line = reader.readLine()) != null)
			    {
			        sb.append(line + "\n");
			    }
			    result = sb.toString();
		    }
		    else
		    {
		    	// onPostExecute checks only statusCode, so this marker is never parsed here.
		    	result = "FATAL_ERROR";
		    }
		}
		catch (IOException e)
		{
			// After an IOException result stays null; if it happened before a response, statusCode
			// is 0 and onPostExecute shows the generic toast.
			e.printStackTrace();
		}
		finally
		{
		    if (inputStream != null)
		    {
		        try 
		        {
		        	inputStream.close();
		        } 
		        catch (Exception squish) 
		        {
		        }
		    }
		}
		
	    return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		// Dismissed first, so every outcome below, including a JSON error, leaves no dialog open.
		checkLicenseProgressDialog.dismiss();
		String jsonStringResponse = result;
		if(statusCode == 200)
		{
			try
			{
				JSONObject jsonSvresponse = new JSONObject(jsonStringResponse);
				// getString throws JSONException when "response" is missing, which ends in the
				// catch below with only a stack trace.
				String jsonSvResonseValue = jsonSvresponse.getString("response");
			
				if(jsonSvResonseValue.matches("1"))
				{
					// optString returns "" for a missing status, and like any value other than "0"
					// or "1" it reaches the WizardLoginActivity branch below.
					String jsonSvResponseStatusValue = jsonSvresponse.optString("status");
					// Status "0" goes to registration and returns early, so the email below is not
					// stored on this path.
					if(jsonSvResponseStatusValue.matches("0"))
					{
						// Always true: the MSISDN lookup below is never started
						if("0".equals("0"))
						{
							Intent in = new Intent(globalInstance,WizardLoginRegisterActivity.class);
							globalInstance.startActivity(in);
							globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							globalInstance.finish();
						
							return;
						}
						
						CheckExistingMSISDNInstallDataAsynctask.setGlobalInstance(globalInstance);
						new CheckExistingMSISDNInstallDataAsynctask().execute();
					}
					
					// optString gives "" when smart_email is missing, and that empty string is
					// still saved.
					String jsonSvResponseEmailValue = jsonSvresponse.optString("smart_email");
					
					PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("email", jsonSvResponseEmailValue).apply();

					if(jsonSvResponseStatusValue.matches("1"))
					{
						// Example: {"response":"1","status":"1","smart_licensekey":"K1"} stores
						// "K1" under licenseKey and then opens the login screen. getString throws
						// if the key is absent, so nothing after it runs.
						String jsonSvResponseLicenseValue = jsonSvresponse.getString("smart_licensekey");
						PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", jsonSvResponseLicenseValue).apply();
						
						Intent in = new Intent(globalInstance,WizardLoginActivity.class);
						globalInstance.startActivity(in);
						globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						globalInstance.finish();
					}
					else if("0".equals("0"))
					{
						Intent in = new Intent(globalInstance,WizardLoginActivity.class);
						globalInstance.startActivity(in);
						globalInstance.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						globalInstance.finish();
					}
					else if(jsonSvResponseStatusValue.matches("2"))
					{
						TrialAutoLoginAsynctask.setActivityInstance(globalInstance);
						new TrialAutoLoginAsynctask().execute();
					}
				}
				else
				{
					// When response is not "1", the server's error_message is shown as a long
					// toast; if that field is missing, the JSONException is only logged.
					String jsonSvResonseErrorMessage = jsonSvresponse.getString("error_message");
					Toast.makeText(globalInstance, jsonSvResonseErrorMessage, Toast.LENGTH_LONG).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Reached on non-200 replies and when the request failed before any status arrived.
			Toast.makeText(globalInstance, "A server error has occured!", Toast.LENGTH_LONG).show();
		}
	}

	public static Activity getGlobalInstance() {
		return globalInstance;
	}

	public static void setGlobalInstance(Activity globalInstance) {
		CheckExistingInstallsAsynctask.globalInstance = globalInstance;
	}
	
	public static ProgressDialog getCheckLicenseProgressDialog() {
		return checkLicenseProgressDialog;
	}

	/**
	 * Replacing the dialog here changes which dialog the other tasks dismiss.
	 */
	public static void setCheckLicenseProgressDialog(ProgressDialog checkLicenseProgressDialog) {
		CheckExistingInstallsAsynctask.checkLicenseProgressDialog = checkLicenseProgressDialog;
	}

}
