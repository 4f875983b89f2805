/*
 * Screen where the user types a product key and sends it for checking. A tap on the check button
 * needs a connection and a non-blank key. It then hands the key to either the transaction class or
 * the async task, chosen by Config.USE_NEW_BACKEND, after registering this activity with that
 * class. The static showKeysSelectionPopup lists keys in a single-choice dialog. It stores the
 * picked key under "licenseKey" in the default shared preferences. Static fields hold the running
 * activity and its key field so static code can reach them. The popup therefore needs onCreate to
 * have run first.
 */
package com.belvator.privacyadvisor.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvator.privacyadvisor.Config;
import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckProductKeyFromAboutAsynctask;
import com.belvator.privacyadvisor.wizard.customhtppsclient.NetworkUtils;
import com.belvator.privacyadvisor.wizard.defenxbackendsdk.CheckProductKeyFromAboutTransaction;

import java.util.ArrayList;

public class InsertProductKeyOptionActivity extends Activity{

	public static boolean buyClicked = false;
	/**
	 * Set in onCreate and used as the context for toasts and the key popup; it holds whichever
	 * instance was created last.
	 */
	public static Activity activityInstance;
	public static EditText productKey;
	/**
	 * Kept as the text "true" or "false"; WizardBuyNowActivity sets it to "true" just before
	 * starting this screen.
	 */
	public static String comingFromAbout = "false";
	
	/**
	 * Copy of the key field's text, refreshed on every edit; it starts empty, so a tap before
	 * typing gets the invalid-key toast.
	 */
	private String productKeyUserValue = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productkey);
		activityInstance = this;

		productKey = (EditText) findViewById(R.id.editText1);

        productKey.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	productKeyUserValue = productKey.getText().toString();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		
		Button checkProductKeyBtn = (Button) findViewById(R.id.button1a);
		
		checkProductKeyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connection is checked first, so with no network no key check starts, even for a
				// blank key.
				boolean isNetwork = NetworkUtils.isInternetAvailable(activityInstance);
				if (isNetwork) {
					// Trimming makes a whitespace-only entry such as "   " count as empty and get
					// the toast.
					if (productKeyUserValue.trim().length() > 0) {
						if (Config.USE_NEW_BACKEND) {
							// The activity is registered with the chosen backend path before the
							// key is passed to it.
							CheckProductKeyFromAboutTransaction.setGlobalInstance(InsertProductKeyOptionActivity.this);
							CheckProductKeyFromAboutTransaction.processTransaction(productKeyUserValue);
						}else{
							CheckProductKeyFromAboutAsynctask.setGlobalInstance(InsertProductKeyOptionActivity.this);

							new CheckProductKeyFromAboutAsynctask().execute(productKeyUserValue);
						}
					}else{
						Toast.makeText(activityInstance, "Please enter a valid Product Key!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activityInstance, "No Internet Connection!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Builds the dialog on activityInstance, adding keys in list order; an empty list shows a
	 * dialog with a title and no rows.
	 */
	public static void showKeysSelectionPopup(ArrayList<String> validProductKeys) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activityInstance);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select license key:");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activityInstance, android.R.layout.select_dialog_singlechoice);
		for(int i=0; i < validProductKeys.size(); i++){
				arrayAdapter.add(validProductKeys.get(i));
		}


		builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position, which equals its index in validProductKeys
				// because rows were added in order.
				String strName = arrayAdapter.getItem(which);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityInstance);
				// apply() updates the stored value at once in memory and writes it to disk in the
				// background.
				prefs.edit().putString("licenseKey", strName).apply();
				// The wizard's key field is filled and locked only when it exists; the stored
				// preference is written either way.
				if(WizardProductKeyActivity.getProductKey() != null){
					WizardProductKeyActivity.getProductKey().setText(strName);
					WizardProductKeyActivity.getProductKey().setEnabled(false);
				}
				dialog.dismiss();
			}
		});

		builderSingle.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by Back clears WizardBuyUpgradeActivity's coming-from-product flag.
		WizardBuyUpgradeActivity.setComingFromProduct(false);
	}
	
	public static boolean isBuyClicked() {
		return buyClicked;
	}

	public static void setBuyClicked(boolean buyClicked) {
		WizardProductKeyActivity.buyClicked = buyClicked;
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
