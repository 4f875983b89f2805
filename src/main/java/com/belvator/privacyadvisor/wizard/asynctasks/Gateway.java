/*
 * Sends mobile account conversion and refund requests either to the backend SDK Gateway, when
 * Config.USE_NEW_BACKEND is set, or to the local handlers ConvertMobileAccount and
 * RefundMobileAccount. It turns their JSON replies into a status or a boolean. Both methods build
 * a positional String array whose order must match the order the handler's perform reads.
 * Conversion writes the returned license key to the default shared preferences whenever the result
 * is a trial.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belvator.privacyadvisor.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {
	
	public static BILLING_RS_STATUS convertMobileAccountGoogle(Activity activity, String pId, String username, String password, String upgrade_message, String smart_version, String purchase_type, String fake_account)
	{
		// The new-backend call passes fewer arguments: smart_version, purchase_type and
		// fake_account are not sent.
		if (Config.USE_NEW_BACKEND) return com.belvator.privacyadvisor.wizard.defenxbackendsdk.Gateway.convertMobileAccountGoogle(activity, pId, username, password, upgrade_message);
		
		// The handler reads these entries by position. The upgrade message gets a "mobile: "
		// prefix, and the OS is sent in the form "Android 10".
		String[] input = new String[] {pId, username, password, "mobile: ".concat(upgrade_message), "Android " + Build.VERSION.RELEASE, smart_version, purchase_type, fake_account};		

		String answer = "";
        
        try {

            // Exceptions from the handler are only logged. answer stays empty, so the method
            // returns FAILED.
            answer = ConvertMobileAccount.getInstance(activity).perform(input);
                
        } catch (Exception e) {
			e.printStackTrace();
		}

        // JSON DATA LOADED
    	if ( ! TextUtils.isEmpty(answer) )
    	{   	  
    		try {
	            JSONObject response = new JSONObject(answer);
	              
	            // getInt throws JSONException when "response" is missing or not numeric. The catch
	            // only logs, so control falls through to the final FAILED.
	            if(response.getInt("response") == 1)
	            {
	            	JSONObject infoObj = response.optJSONObject("info");
	            	if ( infoObj == null) return BILLING_RS_STATUS.FAILED;	          
			        
			        // Conversion succeeded
	            	if ( infoObj.optInt("success") == 1 )
			        {
			        	// optInt returns 0 for a missing key, so an absent hasFull is treated as
			        	// no full account and takes the trial path.
			        	int hasFull = infoObj.optInt("hasFull");;
			        	
			        	// This device has no full account
			        	if ( hasFull == 0 )
			        	{
			        		String licenseKey = infoObj.optString("licenseKey");
			        	    // apply writes asynchronously. A missing licenseKey still overwrites
			        	    // the stored value.
			        	    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("licenseKey", licenseKey).apply();
			        	    return BILLING_RS_STATUS.SUCCESS_HAS_TRIAL;
			        	}
			        	// Already has full account
			        	else
			        	{
			        		return BILLING_RS_STATUS.SUCCESS_HAS_FULL;
			        	}
			  
		        }
			        else
			        {
			        	return BILLING_RS_STATUS.FAILED;
			        }
			}
	            else
	            {            
	            	// -1 is the fallback when err_code is absent, and it ends in FAILED.
	            	int code = response.optInt("err_code", -1);

	            	switch(code) {
			        
				        // Error 117 still counts as a trial. In this case the license key is read
				        // from the top level of the reply, not from info.
				        case 117:
				        	String licenseKey = response.optString("licenseKey");
			        	    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("licenseKey", licenseKey).apply();
			        	    return BILLING_RS_STATUS.SUCCESS_HAS_TRIAL;
				        
		            }
			       return BILLING_RS_STATUS.FAILED;
		           
		            
		        }
        		
      	     } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}	    		

	    	else
		    {
	    		return BILLING_RS_STATUS.FAILED;
		    }
			
			// Reached only after an exception while parsing the reply above.
			return BILLING_RS_STATUS.FAILED;

	}
	
	public static boolean refundMobileAccountGoogle(Context ctx, String pId, String vers, String username, String password, String google)
	{
		// The new-backend call receives only pId, username, password and google.
		if (Config.USE_NEW_BACKEND) return com.belvator.privacyadvisor.wizard.defenxbackendsdk.Gateway.refundMobileAccountGoogle(pId, username, password, google);

		// The six entries follow the order RefundMobileAccount.perform reads. Any other count
		// makes perform return null.
		String[] input = new String[] {pId, "Android " + Build.VERSION.RELEASE, vers, username, password, "mobile: ".concat(google)};		
		
		// Unlike in the conversion method, exceptions from perform are not caught here.
		String answer = RefundMobileAccount.getInstance().perform(input);
	
    	if ( ! TextUtils.isEmpty(answer) )
    	{
    		try {
	              JSONObject response = new JSONObject(answer);
	              
	              if(response.getInt("response") == 1) { 
	            	  return true;
	              }
	              else
	              {	            	  
	            	  int info = response.optInt("info");
	            	  switch(info) {
		            	  // info 0 triggers one retry with the same input. If the retry's reply is
		            	  // empty, fails to parse or is not response 1, control breaks out and the
		            	  // method returns false.
		            	  case 0: // RETRY ONCE
		            		  answer = RefundMobileAccount.getInstance().perform(input);
			            		
				              if ( ! TextUtils.isEmpty(answer) ) {
			            		  try {
					              	  response = new JSONObject(answer);
					              	  if(response.getInt("response") == 1) return true;
					                  else // FAILED - ABORT THIS REFUND
					                	  break;
			            		  } catch (JSONException e) {
			    					e.printStackTrace();
			    				} catch (Exception e) {
			    					e.printStackTrace();
			    				}
			            	  }
			            	  // ABORT THIS REFUND IF IT WAS NOT SUCCESSFUL
			            	  break;
		            	  
		            	  // info 1, like every value except 0, returns false without retrying.
		            	  case 1: 
		            	  default: // ABORT THIS REFUND
			            	  return false;
	            	  }	              
	            
	              }
        
      	     } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

		return false;
		
	}

}
