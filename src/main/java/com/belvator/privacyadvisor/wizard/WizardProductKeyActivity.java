/*
 * Product key step of the wizard. The user types a key and checks it against the backend, or goes
 * on to the login and register chooser, either to buy or to use the free version. Unless this
 * screen is opened from the upgrade screen, it also starts a check for existing installs when it
 * is created. showKeysSelectionPopup is public and static, for callers that hold a list of keys.
 * It relies on the activity and the key field that onCreate stores in static fields, so this
 * activity must have been created first.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckExistingInstallsAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckProductKeyAsynctask;
import com.belvator.privacyadvisor.wizard.customhtppsclient.NetworkUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.CheckExistingInstallsTransaction;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.CheckProductKeyTransaction;

import java.util.ArrayList;

public class WizardProductKeyActivity extends Activity {

	public static Activity activityInstance;

	/**
	 * Set when the buy button is tapped; exposed through isBuyClicked and setBuyClicked.
	 */
	public static boolean buyClicked = false;
	/**
	 * Compared with matches("true"), so only the exact text true counts. WizardBuyUpgradeActivity
	 * sets it to "true" before opening the product key flow, and that value skips the
	 * existing-installs check in onCreate.
	 */
	public static String comingFromAbout = "false";

	// values
	public static EditText productKey;
	/**
	 * Copy of the field text, kept current by the watcher; this is the value the check button
	 * sends.
	 */
	private String productKeyUserValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_productkey);

		activityInstance = this;

		productKey = (EditText) findViewById(R.id.editText1);

		productKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Also runs when showKeysSelectionPopup calls setText, so a key picked there
				// becomes the value the check sends.
				productKeyUserValue = productKey.getText().toString();
			}

		});

		Button checkProductKeyBtn = (Button) findViewById(R.id.button1a);
		checkProductKeyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetworkUtils.isInternetAvailable(activityInstance)) {

					// Emptiness is tested on the trimmed text, but the untrimmed value is sent; a
					// field holding only spaces gets the toast.
					if (productKeyUserValue.trim().length() > 0) {

						if(Config.USE_NEW_BACKEND) {
							CheckProductKeyTransaction.setGlobalInstance(WizardProductKeyActivity.this);
							CheckProductKeyTransaction.processTransaction(productKeyUserValue);}
						else {
							CheckProductKeyAsynctask.setGlobalInstance(WizardProductKeyActivity.this);
							new CheckProductKeyAsynctask().execute(productKeyUserValue);
						}

					} else {
						Toast.makeText(activityInstance,
								"Please enter a valid Product Key!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activityInstance, "No Internet Connection!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (MainActivity.getGlobalInstance() != null) {
			MainActivity.setGlobalInstance(null);
		}

		Button buyNowBtn = (Button) findViewById(R.id.Button01);
		buyNowBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Once set, the flag stays true; in this class only setBuyClicked changes it back.
				buyClicked = true;

				Intent i = new Intent(WizardProductKeyActivity.this,
						WizardLoginRegisterActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

		});
		
		Button freeVersionBtn = (Button) findViewById(R.id.Button02);
		freeVersionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Stored as the string "true", not as a boolean. This activity is not finished, so
				// back returns here.
				PreferenceManager.getDefaultSharedPreferences(WizardProductKeyActivity.this).edit()
				.putString("isFreeVersion", "true").apply();

				Intent i = new Intent(WizardProductKeyActivity.this,
						WizardLoginRegisterActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

		});

		if("BELVATOR".matches("LEGACYDIRECT")){
			
			TextView textInfo1 = ((TextView)findViewById(R.id.TextView01));
			TextView textInfo2 = ((TextView)findViewById(R.id.TextView02));
			TextView textInfo3 = ((TextView)findViewById(R.id.TextView03));
			
			textInfo1.setVisibility(View.GONE);
			textInfo2.setVisibility(View.GONE);
			textInfo3.setVisibility(View.GONE);
		
			buyNowBtn.setVisibility(View.GONE);
			freeVersionBtn.setVisibility(View.GONE);
		}
		
		// Skipped when arriving from the upgrade screen. Otherwise the new backend is handed this
		// activity directly, while the old task needs it set statically first.
		if(!comingFromAbout.matches("true"))
		{
			if(Config.USE_NEW_BACKEND) {
				CheckExistingInstallsTransaction.processTransaction(WizardProductKeyActivity.this);
			}
			else {
				CheckExistingInstallsAsynctask.setGlobalInstance(activityInstance);
				new CheckExistingInstallsAsynctask().execute();
			}
		}
	}

	/**
	 * Builds a single-choice list from the keys in the order given; an empty list gives a dialog
	 * with only the title. It needs activityInstance from onCreate, because the builder and the
	 * adapter use it as their Context.
	 */
	public static void showKeysSelectionPopup(ArrayList<String> validProductKeys){
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activityInstance);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Select license key:");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
        		activityInstance,
                android.R.layout.select_dialog_singlechoice);
        
        for(int i = 0; i<validProductKeys.size(); i++){
        	arrayAdapter.add(validProductKeys.get(i));
        }

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    	// which is the index of the tapped row, so it maps straight to the adapter
                    	// item; for example, tapping the second row picks validProductKeys.get(1).
                    	String licenseKeySelected = arrayAdapter.getItem(which);
                    	
                    	// The chosen key is saved as licenseKey, then put into the field, which is
                    	// disabled so it can't be edited afterwards; the field step is skipped if
                    	// no field is stored.
                    	PreferenceManager.getDefaultSharedPreferences(activityInstance).edit()
						.putString("licenseKey", licenseKeySelected).apply();

                    	if(getProductKey() != null)
                    	{
                    		getProductKey().setText(licenseKeySelected);
                    		getProductKey().setEnabled(false);
                    	}
                    	
                        dialog.dismiss();                
                    }
                });

        builderSingle.show();
	}
	
	public static boolean isBuyClicked() {
		return buyClicked;
	}

	public static void setBuyClicked(boolean bClicked) {
		buyClicked = bClicked;
	}

	public static Activity getActivityInstance() {
		return activityInstance;
	}

	public static void setActivityInstance(Activity activityInstance) {
		WizardProductKeyActivity.activityInstance = activityInstance;
	}

	public static EditText getProductKey() {
		return productKey;
	}

	public static void setProductKey(EditText productKey) {
		WizardProductKeyActivity.productKey = productKey;
	}

	public static String getComingFromAbout() {
		return comingFromAbout;
	}

	public static void setComingFromAbout(String comingFromAbout) {
		WizardProductKeyActivity.comingFromAbout = comingFromAbout;
	}
}
