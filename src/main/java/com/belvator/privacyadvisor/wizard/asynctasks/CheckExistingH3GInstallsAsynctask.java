/*
 * Looks up license keys already tied to a phone number and applies them to the product key screen.
 * The caller passes the number as the only execute argument. doInBackground posts it to the
 * backend on a worker thread and returns the raw body or the marker "FATAL_ERROR", and
 * onPostExecute parses that body on the UI thread. Several keys open a selection popup, and a
 * single key is saved and locked into the product key field. In those cases the progress dialog
 * owned by CheckExistingInstallsAsynctask is dismissed.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckExistingH3GInstallsAsynctask extends AsyncTask<String, Void, String>
	{
		/**
		 * HTTP status from doInBackground; it stays 0 when the request throws before a response
		 * arrives, which sends onPostExecute to the error toast.
		 */
		int statusCode;
		public static Activity globalInstance;
		String validMSISDN = "";
		
		@Override
		protected String doInBackground(String... data)
		{
			// Overwrites whatever setGlobalInstance stored before execute, so the activity used
			// later is the one WizardProductKeyActivity reports at this point.
			globalInstance = WizardProductKeyActivity.getActivityInstance();
			// Only data[0] is read; calling execute with no arguments throws
			// ArrayIndexOutOfBoundsException here.
			validMSISDN = data[0];
			InputStream inputStream = null;
			String result = null;
			
			HttpClient httpclient = new DefaultHttpClient();
		    httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(httpclient);
		    
			try
			{
			    HttpPost httppost = new HttpPost("https://backend.example/v2/");
			 
			    try
			    {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				 	// Content-type goes into the form body as an ordinary parameter, not as a
				 	// request header.
				 	nameValuePairs.add(new BasicNameValuePair("Content-type","application/json"));
					nameValuePairs.add(new BasicNameValuePair("smart_transaction","checkexistingh3ginstall"));
					nameValuePairs.add(new BasicNameValuePair("phone", validMSISDN));

					// UrlEncodedFormEntity can throw UnsupportedEncodingException, a subclass of
					// IOException; after the empty catch below the post goes out with no body.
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
				    
				    // Each line is appended with a trailing newline, so the result ends in "\n";
				    // JSONObject ignores that whitespace.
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
			    	// Non-200 replies get the same marker as network failures, so onPostExecute
			    	// treats both alike.
			    	result = "FATAL_ERROR";
			    }
			}
			catch (IOException e)
			{
				e.printStackTrace();
				result = "FATAL_ERROR";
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
			String jsonStringResponse = result;
			// Both checks are needed: an IOException while reading a 200 reply leaves statusCode
			// at 200 but result at the marker. matches with a literal pattern compares the whole
			// string.
			if(statusCode == 200 && !jsonStringResponse.matches("FATAL_ERROR"))
			{
				try
				{
					JSONObject jsonSvresponse = new JSONObject(jsonStringResponse);
					String jsonSvResonseValue = jsonSvresponse.getString("response");
					
					// A "response" of "1" leads to reading "keys"; any other value only dismisses
					// the dialog.
					if(jsonSvResonseValue.matches("1"))
					{
						JSONArray licenseArr = jsonSvresponse.getJSONArray("keys");
						
						// Example: keys ["K1","K2"] builds a two-entry list for the popup. An
						// empty array matches neither branch and leaves the dialog showing.
						if (licenseArr.length() > 1)
						{
							ArrayList<String> arr = new ArrayList<>();
							for (int i = 0; i < licenseArr.length(); i++)
							{
							    arr.add(licenseArr.get(i).toString());
							}
							
							if (CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog() != null)
							{
								CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog().dismiss();
							}
							WizardProductKeyActivity.showKeysSelectionPopup(arr);
						}
						
						if (licenseArr.length() == 1)
						{
							String licenseKey = licenseArr.get(0).toString();
							
							// Stored under "licenseKey" in the default shared preferences, the
							// same preference CheckExistingInstallsAsynctask writes.
							PreferenceManager.getDefaultSharedPreferences(globalInstance).edit().putString("licenseKey", licenseKey).apply();
							
							if(WizardProductKeyActivity.getProductKey() != null)
						    {
								WizardProductKeyActivity.getProductKey().setText(licenseKey);
								// Disabling the field stops the user from editing the key that
								// came from the server.
								WizardProductKeyActivity.getProductKey().setEnabled(false);
						    }
							
							if (CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog() != null)
							{
								CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog().dismiss();
							}
						}
					}
					else
					{
						if (CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog() != null)
						{
							CheckExistingInstallsAsynctask.getCheckLicenseProgressDialog().dismiss();
						}
					}
				}
				catch (JSONException e)
				{
					// A missing "response" or "keys" field ends here with only a stack trace, and
					// the dialog is not dismissed.
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(globalInstance, "A server error has occured!", 200).show();
			}
		}

		public static Activity getGlobalInstance() {
			return globalInstance;
		}

		/**
		 * Callers set this before execute, but doInBackground replaces it.
		 */
		public static void setGlobalInstance(Activity globalInstance) {
			CheckExistingH3GInstallsAsynctask.globalInstance = globalInstance;
		}
	}
