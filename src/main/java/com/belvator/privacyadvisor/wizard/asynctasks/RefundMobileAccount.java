/*
 * A singleton GatewayHandler that turns a six-entry positional array into the parameters of a
 * refund transaction and sends them through the inherited doRequest. The expected order is pId,
 * OS, version, email, password and purchase id. Any other count returns null without sending a
 * request.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

import com.belvator.privacyadvisor.wizard.defenxbackendsdk.GatewayHandler;

import java.util.Hashtable;

public class RefundMobileAccount extends GatewayHandler {
	 private static RefundMobileAccount instance = null; 
		 
	 private RefundMobileAccount() { 		 
	 } 
		 
	 /**
	  * Created on the first call and reused after that, so every caller shares one instance.
	  */
	 public static RefundMobileAccount getInstance() { 
	      if ( instance == null ) {
	         instance = new RefundMobileAccount();
	      }
	      return instance;
	 }
	 
	 @Override
	 public String perform(String... input) {    
  		// EXTERNAL PARAMETERS NEEDED: pId, dev_os, smart_vers, login_email, login_password, purchase id

		if (input.length != 6) return null;
		else {
	 		Hashtable<String, String> params = new Hashtable<String, String>();
	 		
	 		params.put("smart_transaction", "refundandroidproduct");
	 		params.put("smart_pid", input[0].toString());
	 		params.put("dev_os", input[1].toString());
	 		params.put("smart_vers", input[2].toString());
	 		params.put("dev_type", "android");
	 		params.put("login_email", input[3].toString());
	 		params.put("login_password", input[4].toString());
	 		// The purchase id is sent under mobiletransaction. dev_type is fixed to "android" and
	 		// is not taken from the input.
	 		params.put("mobiletransaction", input[5].toString());
				
			return super.doRequest("https://mdm.vendor.example/v2/", params);
		}         
	 } 

}
