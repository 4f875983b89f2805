/*
 * Shows the upgrade purchase screen as a dialog without a title, laid over this activity. The user
 * picks one of three payment options and presses Next to start the matching PaymentUtils call, or
 * opens the product key screen instead. selectedOption is shared by the option listeners and the
 * Next listener, and the three check images mirror it. The dialog's loading overlay is kept in a
 * static field, so the static show and hide helpers can reach it from other classes, but only
 * after onCreate has set it. Leaving the dialog with its back button or by cancelling it finishes
 * the activity.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.payment.PaymentUtils;

public class WizardBuyUpgradeActivity extends Activity {

	/**
	 * Held statically because onStop reads it, so onCreate must have set it before any stop.
	 */
	static Dialog dialog;
	/**
	 * Loading overlay inside the dialog; it stays null until onCreate finds it, and the show and
	 * hide helpers check for that before using it.
	 */
	static RelativeLayout loading = null;
	/**
	 * Worked out from selectedOption on each tap on Google Pay, so each picker starts unpicked.
	 */
	static boolean toggleGPay = false;
	/**
	 * Set when the user goes to the product key screen, so onStop leaves the dialog open while
	 * this activity is in the background; setComingFromProduct lets other classes clear it.
	 */
	static boolean comingFromProduct = false;

	/**
	 * 0 means nothing is picked; 1, 2 and 3 are Google Pay, card and phone credit, matching the
	 * branches in the Next listener.
	 */
	int selectedOption = 0;
	/**
	 * Counts onResume calls; onResume uses it to close the activity.
	 */
	int resumedCnt = 0;

	/**
	 * Set to this activity in onCreate; the Next handler checks it before showing the loading
	 * overlay.
	 */
	public static Activity globalActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_buynow);

		globalActivity = this;
		
		dialog = new Dialog(WizardBuyUpgradeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wizard_payment_picker_dialog);

		loading = (RelativeLayout) dialog.findViewById(R.id.loading);

		Button backPayBtn = (Button) dialog.findViewById(R.id.Button01back);
		backPayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Cancelling the dialog, for example with back, ends the activity too, so no empty screen
		// is left behind it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		final ImageView googlePayCheck = (ImageView) dialog
				.findViewById(R.id.imageView1a);
		final ImageView cardPayCheck = (ImageView) dialog
				.findViewById(R.id.imageView1);
		final ImageView phonePayCheck = (ImageView) dialog
				.findViewById(R.id.imageView1aa);
		
		// All three start with the neutral border so nothing looks picked, which matches
		// selectedOption 0.
		googlePayCheck.setImageResource(R.drawable.borders_blue);
		cardPayCheck.setImageResource(R.drawable.borders_blue);
		phonePayCheck.setImageResource(R.drawable.borders_blue);
		
		RelativeLayout googlePaymentBtn = (RelativeLayout) dialog.findViewById(R.id.googlePaymentBtn);
		googlePaymentBtn.setOnClickListener(new OnClickListener() {  
			
			@Override 
			public void onClick(View v) {  
				
				// A tap picks Google Pay unless it is the current pick, unlike the other two options;
				// clearing it resets the choice to 0 so Next shows the prompt again.
				toggleGPay = selectedOption != 1;
				
				if(toggleGPay){
					googlePayCheck.setImageResource(R.drawable.check_on);
					cardPayCheck.setImageResource(R.drawable.borders_blue);
					phonePayCheck.setImageResource(R.drawable.borders_blue);
					
					selectedOption = 1;
				}
				else{
					googlePayCheck.setImageResource(R.drawable.check_off);
					cardPayCheck.setImageResource(R.drawable.borders_blue);
					phonePayCheck.setImageResource(R.drawable.borders_blue);
					
					selectedOption = 0;
				}
				
			}
		});

		RelativeLayout cardPaymentBtn = (RelativeLayout) dialog.findViewById(R.id.cardPaymentBtn);
		cardPaymentBtn.setOnClickListener(new OnClickListener() {  
			
			@Override 
			public void onClick(View v) {  
				
				// Card and phone credit always select themselves on tap; tapping them again leaves
				// the pick as it is, unlike Google Pay.
				googlePayCheck.setImageResource(R.drawable.borders_blue);
				cardPayCheck.setImageResource(R.drawable.check_on);
				phonePayCheck.setImageResource(R.drawable.borders_blue);
				
				selectedOption = 2;
			}
		});

		RelativeLayout phoneCreditPaymentBtn = (RelativeLayout) dialog.findViewById(R.id.phoneCreditPaymentBtn);
		phoneCreditPaymentBtn.setOnClickListener(new OnClickListener() {  
			
			@Override 
			public void onClick(View v) {  
				
				googlePayCheck.setImageResource(R.drawable.borders_blue);
				cardPayCheck.setImageResource(R.drawable.borders_blue);
				phonePayCheck.setImageResource(R.drawable.check_on);
				
				selectedOption = 3;
			}
		});
		
		Button nextBtn = (Button) dialog.findViewById(R.id.button1);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				

				// Only the Google Pay path shows the loading overlay, which blocks the dialog
				// until hideProgressPurchaseDialog is called.
				if(selectedOption == 1){
					PaymentUtils.makeGoogleUpgradePayment(WizardBuyUpgradeActivity.this);

					if(getGlobalActivity() != null){
						showProgressPurchaseDialog();
					}
				}

				if(selectedOption == 2){
					PaymentUtils.makeVisaPayment(WizardBuyUpgradeActivity.this);
				}

				if(selectedOption == 3){
					PaymentUtils.makePhoneCreditPayment(WizardBuyUpgradeActivity.this);
				} 

				// With nothing picked, only a toast appears and the dialog stays open.
				if(selectedOption == 0){
					Toast.makeText(WizardBuyUpgradeActivity.this, "Please select a payment option!", Toast.LENGTH_LONG).show();
				}

			}
		});


		Button insertProductKey = (Button) dialog.findViewById(R.id.Button01);
		insertProductKey.setOnClickListener(new OnClickListener() {  
			
			@Override 
			public void onClick(View arg) {  
				
				// Marks the trip so WizardProductKeyActivity skips its existing-installs check,
				// and so onStop keeps this dialog open for the return.
				WizardProductKeyActivity.setComingFromAbout("true");
				comingFromProduct = true;

				Intent i = new Intent(WizardBuyUpgradeActivity.this,
						InsertProductKeyOptionActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			
		});


		dialog.show();
	}
	
	public static void showProgressPurchaseDialog(){	    
		// show loading
		if(loading != null){			
			loading.setVisibility(View.VISIBLE);
			// consume clicks on the loading overlay

			loading.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}	    
	}

	public static void hideProgressPurchaseDialog(){
		// hide loading
		if(loading != null){
			loading.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first call comes after onCreate and sets the count to 1. The next resume, when the
		// user comes back from a screen opened here, reaches 2 and closes this activity.
		resumedCnt++;
		if(resumedCnt == 2)
			finish();
	}
	
	@Override
	protected void onStop() { 
		super.onStop();
		
		// The dialog is dismissed when the activity leaves the screen, unless the user went to the
		// product key screen and is expected to come back.
		if(dialog.isShowing() && !comingFromProduct)
			dialog.dismiss();

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public static Activity getGlobalActivity() {
		return globalActivity;
	}

	public static void setComingFromProduct(boolean isComingFromProduct) {
		comingFromProduct = isComingFromProduct;
	}
}
