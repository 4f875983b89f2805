/*
 * Shows a payment picker dialog with three exclusive choices, tracked in selectedOption. The codes
 * are 0 for none, 1 for Google, 2 for card and 3 for phone credit. Each choice row swaps the check
 * images. Next calls the matching PaymentUtils method, or toasts when nothing is picked.
 * Cancelling the dialog or its back button finishes the activity. "Insert product key" sets
 * isFromProduct and InsertProductKeyOptionActivity's about flag, then opens that screen. onStop
 * keeps the dialog while isFromProduct is true. dialog and globalActivity are static and replaced
 * by every onCreate.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.payment.PaymentUtils;

public class WizardBuyNowActivity extends Activity{

	/**
	 * Static, so it refers to the dialog built by the latest onCreate; onStop reads it.
	 */
	static Dialog dialog;
	/**
	 * isFromProduct keeps its value across instances of this activity; toggleGPay is worked out
	 * from selectedOption on each tap on Google payment.
	 */
	static boolean toggleGPay = false;
	static boolean isFromProduct = false;
	static Activity globalActivity;
	
	/**
	 * Per instance and reset to 0 on creation, so every new picker starts with nothing chosen.
	 */
	int selectedOption = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_buynow);
		globalActivity = this;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wizard_payment_picker_dialog);
		// Cancelling the dialog also finishes the activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		Button backPayBtn = (Button) dialog.findViewById(R.id.Button01back);
		backPayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		
		final ImageView googlePayCheck = (ImageView) dialog.findViewById(R.id.imageView1a);
		final ImageView cardPayCheck = (ImageView) dialog.findViewById(R.id.imageView1);
		final ImageView phonePayCheck = (ImageView) dialog.findViewById(R.id.imageView1aa);
		
		// All three start with the border image, matching selectedOption 0.
		googlePayCheck.setImageResource(R.drawable.borders_blue);
		cardPayCheck.setImageResource(R.drawable.borders_blue);
		phonePayCheck.setImageResource(R.drawable.borders_blue);
		
		RelativeLayout googlePaymentBtn = (RelativeLayout) dialog.findViewById(R.id.googlePaymentBtn);
		googlePaymentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A tap picks Google payment unless it is the current pick, which it clears; card
				// and phone credit only select.
				toggleGPay = selectedOption != 1;
				// Trace: with card picked (2), a tap sets 1 and checks Google; a second tap finds
				// 1, shows check_off and sets 0.
				if (toggleGPay) {
					googlePayCheck.setImageResource(R.drawable.check_on);
					cardPayCheck.setImageResource(R.drawable.borders_blue);
					phonePayCheck.setImageResource(R.drawable.borders_blue);
					
					selectedOption = 1;
					
				}else{
					googlePayCheck.setImageResource(R.drawable.check_off);
					cardPayCheck.setImageResource(R.drawable.borders_blue);
					phonePayCheck.setImageResource(R.drawable.borders_blue);
					
					selectedOption = 0;
				}
			}
		});
		
		RelativeLayout cardPaymentBtn = (RelativeLayout) dialog.findViewById(R.id.cardPaymentBtn);
		cardPaymentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				googlePayCheck.setImageResource(R.drawable.borders_blue);
				cardPayCheck.setImageResource(R.drawable.check_on);
				phonePayCheck.setImageResource(R.drawable.borders_blue);
				
				// Picking card or phone credit resets the Google image to the border, so a later
				// Google tap selects it again.
				selectedOption = 2;
			}
		});
		
		RelativeLayout phoneCreditPaymentBtn = (RelativeLayout) dialog.findViewById(R.id.phoneCreditPaymentBtn);
		phoneCreditPaymentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				googlePayCheck.setImageResource(R.drawable.borders_blue);
				cardPayCheck.setImageResource(R.drawable.borders_blue);
				phonePayCheck.setImageResource(R.drawable.check_on);
				
				selectedOption = 3;
			}
		});
		
		Button nextBtn = (Button) dialog.findViewById(R.id.button1);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// selectedOption holds one value, so exactly one of these four branches runs per
				// tap.
				if (selectedOption == 1) {
					PaymentUtils.makeGooglePayment(WizardBuyNowActivity.this);
				}
				
				if (selectedOption == 2) {
					PaymentUtils.makeVisaPayment(WizardBuyNowActivity.this);
				}
				
				if (selectedOption == 3) {
					PaymentUtils.makePhoneCreditPayment(WizardBuyNowActivity.this);
				}
				
				if (selectedOption == 0) {
					Toast.makeText(WizardBuyNowActivity.this, "Please select a payment option!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button insertProductKey = (Button) dialog.findViewById(R.id.Button01);
		insertProductKey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Set before starting the next screen so that onStop, which runs once this
				// activity is covered, leaves the dialog open for the return.
				isFromProduct = true;
				InsertProductKeyOptionActivity.setComingFromAbout("true");
				Intent i = new Intent(WizardBuyNowActivity.this,InsertProductKeyOptionActivity.class);
				startActivity(i);
				
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Once isFromProduct is true it stays true until setFromProduct(false) is called, so the
		// dialog survives later stops too.
		if (dialog.isShowing() && !isFromProduct) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
	}
	
	public static Activity getGlobalActivity() {
		return globalActivity;
	}

	public static void setGlobalActivity(Activity globalActivity) {
		WizardBuyNowActivity.globalActivity = globalActivity;
	}

	public static boolean isFromProduct() {
		return isFromProduct;
	}

	public static void setFromProduct(boolean isFromProduct) {
		WizardBuyNowActivity.isFromProduct = isFromProduct;
	}

	
}
