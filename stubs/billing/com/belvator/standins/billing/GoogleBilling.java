/*
 * Stand-in: Google billing, the purchase that PaymentUtils makes through Google Play. No billing
 * service can be had here, so every purchase comes back unpaid; only a test's own call to
 * markPurchaseMade makes the next purchase paid, with the receipt the test gives.
 */
package com.belvator.standins.billing;

public final class GoogleBilling {

	private static String madePurchase;

	private GoogleBilling() {
	}

	/** Marks the next purchase made, with this receipt (null: unpaid again). */
	public static synchronized void markPurchaseMade(String receipt) {
		madePurchase = receipt;
	}

	/** Buys: the receipt of the paid purchase, or null when it was not paid. */
	public static synchronized String purchase() {
		String receipt = madePurchase;
		madePurchase = null;
		return receipt;
	}
}
