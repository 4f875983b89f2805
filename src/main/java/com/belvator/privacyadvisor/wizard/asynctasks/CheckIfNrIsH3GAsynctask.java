/*
 * Checks whether the msisdn service returns a number and chooses the next screen from that result.
 * onPreExecute takes the activity from PaymentUtils and shows this class's own non-cancelable
 * progress dialog. doInBackground GETs the service and returns the body or "FATAL_ERROR", and
 * onPostExecute parses it on the UI thread. A non-empty number opens the store page in a browser;
 * an empty number or status "1" shows the PaymentUtils dialog. The error branch shows a toast, and
 * it closes the progress dialog, as do statuses "0" and "1".
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belvator.privacyadvisor.wizard.customhtppsclient.CustomHttpsClient;
import com.belvator.privacyadvisor.wizard.payment.PaymentUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckIfNrIsH3GAsynctask extends AsyncTask<String, Void, String>
{
	public static Activity globalInstance;
	/**
	 * Separate from CheckExistingInstallsAsynctask's field of the same name; this class creates it
	 * in onPreExecute and closes it in onPostExecute.
	 */
	public static ProgressDialog checkLicenseProgressDialog;
	
	/**
	 * Stays 0 if the GET throws before replying, which sends onPostExecute to the error toast.
	 */
	public int statusCode;
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Any activity set through setGlobalInstance is replaced here before the dialog is built.
		globalInstance = PaymentUtils.getGlobalContext();
		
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
		    // Same endpoint as CheckExistingMSISDNInstallDataAsynctask; no parameters are sent.
		    HttpGet httpget = new HttpGet("http://msisdn.example:8080/msisdnService/retrieveData");

		    HttpResponse response = httpclient.execute(httpget);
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
		// A 200 reply whose read failed still carries the marker, so both checks are needed before
		// parsing.
		if(statusCode == 200 && !jsonStringResponse.matches("FATAL_ERROR"))
		{
			try
			{
				JSONObject jsonSvresponse = new JSONObject(jsonStringResponse);
				String jsonSvResonseStatusValue = jsonSvresponse.getString("status");
				
				if(jsonSvResonseStatusValue.matches("0"))
				{
					// getString throws on a missing msisdn field, ending in the catch below
					// without dismissing the dialog.
					String jsonSvResonseMsisdnValue = jsonSvresponse.getString("msisdn");
					
					if(jsonSvResonseMsisdnValue != null)
					{
						if(jsonSvResonseMsisdnValue.length() > 0)
						{
							// Example: {"status":"0","msisdn":"N"} closes the dialog and opens the
							// store page in a browser; the number itself is not passed on.
							if (checkLicenseProgressDialog != null)
							{
								checkLicenseProgressDialog.dismiss();
							}
							
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/shop/home.jsp"));
							globalInstance.startActivity(browserIntent);	
						}
						else
						{
							// Example: {"status":"0","msisdn":""} shows the PaymentUtils dialog
							// before the progress dialog is closed.
							PaymentUtils.showH3GDialog(globalInstance);
							
							if (checkLicenseProgressDialog != null)
							{
								checkLicenseProgressDialog.dismiss();
							}
						}
					}
				}
				
				if(jsonSvResonseStatusValue.matches("1"))
				{
					if (checkLicenseProgressDialog != null)
					{
						checkLicenseProgressDialog.dismiss();
						// Here the PaymentUtils dialog is shown only when the progress dialog
						// exists, which onPreExecute sets up before the request.
						PaymentUtils.showH3GDialog(globalInstance);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Non-200 replies, network failures and read errors all end here with a toast.
			Toast.makeText(globalInstance, "A server error has occured!", 200).show();
			if (checkLicenseProgressDialog != null)
			{
				checkLicenseProgressDialog.dismiss();
			}
		}
	}

	public static Activity getGlobalInstance() {
		return globalInstance;
	}

	public static void setGlobalInstance(Activity globalInstance) {
		CheckIfNrIsH3GAsynctask.globalInstance = globalInstance;
	}
}
