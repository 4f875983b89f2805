/*
 * Starts each of the payment options offered by the payment pickers. A Google Play payment runs in
 * GooglePaymentAsynctask: it gets a billing receipt off the main thread, asks the Gateway to
 * convert the account, asks for a refund when the conversion reports FAILED, and shows the
 * resulting message as a toast on the main thread. A card payment opens a shop page in the
 * browser. A phone credit payment first stores the calling activity in a static field, readable
 * through getGlobalContext, and then starts CheckIfNrIsH3GAsynctask with no arguments.
 */
package com.belvator.privacyadvisor.wizard.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belvator.privacyadvisor.wizard.SecureDeviceUtils;
import com.belvator.privacyadvisor.wizard.WizardBuyUpgradeActivity;
import com.belvator.privacyadvisor.wizard.asynctasks.BILLING_RS_STATUS;
import com.belvator.privacyadvisor.wizard.asynctasks.CheckIfNrIsH3GAsynctask;
import com.belvator.privacyadvisor.wizard.asynctasks.Gateway;
import com.belvator.standins.billing.GoogleBilling;

/**
 * The payment options of the payment pickers: Google Play, card and phone credit.
 */
public class PaymentUtils {

	/**
	 * Set only by makePhoneCreditPayment and returned by getGlobalContext; it keeps the last
	 * activity passed in until the next phone credit payment replaces it.
	 */
	private static Activity globalContext;

	public static void makeGooglePayment(Activity activity) {
		// With upgrade false the backend gets the kind "purchase", and no loading overlay is
		// hidden afterwards.
		new GooglePaymentAsynctask(activity, false).execute();
	}

	/**
	 * Hides WizardBuyUpgradeActivity's loading overlay when done.
	 */
	public static void makeGoogleUpgradePayment(Activity activity) {
		new GooglePaymentAsynctask(activity, true).execute();
	}

	public static void makeVisaPayment(Activity activity) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/shop/home.jsp"));
		activity.startActivity(browserIntent);
	}

	public static void makePhoneCreditPayment(Activity activity) {
		// Must be set before the task starts, because the task is created without any argument.
		globalContext = activity;
		new CheckIfNrIsH3GAsynctask().execute();
	}

	public static Activity getGlobalContext() {
		return globalContext;
	}

	public static void showH3GDialog(Activity activity) {
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(activity)
				.setTitle("Phone credit")
				.setMessage("Paying with phone credit needs an H3G SIM card in this device, connected over mobile data (not Wi-Fi).")
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Buys through Google billing; a paid purchase is converted into a full account on the
	 * backend and refunded when the conversion fails. Returns the message for the user.
	 */
	static class GooglePaymentAsynctask extends AsyncTask<Void, Void, String> {

		Activity activity;
		boolean upgrade;

		GooglePaymentAsynctask(Activity activity, boolean upgrade) {
			this.activity = activity;
			this.upgrade = upgrade;
		}

		@Override
		protected String doInBackground(Void... params) {
			String receipt = GoogleBilling.purchase();
			// A null receipt means nothing was paid, so the task returns before any backend call
			// and there is nothing to refund.
			if (receipt == null) {
				return "The purchase was not paid!";
			}

			String pId = SecureDeviceUtils.getDevicePID(activity);
			String vers = SecureDeviceUtils.getDeviceSmartVersion(activity);
			// A missing email or password falls back to an empty string, which is still sent to
			// the backend.
			String email = PreferenceManager.getDefaultSharedPreferences(activity).getString("email", "");
			String password = PreferenceManager.getDefaultSharedPreferences(activity).getString("password", "");

			BILLING_RS_STATUS status = Gateway.convertMobileAccountGoogle(activity, pId, email, password, receipt, vers, upgrade ? "upgrade" : "purchase", "0");
			// Every status other than FAILED counts as success, so any other status value is
			// reported to the user as a finished purchase.
			if (status != BILLING_RS_STATUS.FAILED) {
				return "Thank you! Your purchase is done.";
			}
			// Reached only after a paid purchase whose conversion failed; the same receipt is
			// passed to the refund.
			if (Gateway.refundMobileAccountGoogle(activity, pId, vers, email, password, receipt)) {
				return "Your account could not be converted, so the purchase was refunded.";
			}
			return "Your account could not be converted and the refund failed. Please contact support.";
		}

		@Override
		protected void onPostExecute(String message) {
			// onPostExecute runs on the main thread, where the overlay and the toast have to be
			// touched.
			if (upgrade) {
				WizardBuyUpgradeActivity.hideProgressPurchaseDialog();
			}
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}
}
