package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Play's in-app billing, which can't be had here. Every purchase answers
 * unpaid; only a test's own call to answerPaid(true) makes it answer paid.
 */
public class InAppBilling {

	public interface OnPurchaseFinished {

		void onPurchaseFinished(String sku, boolean paid);
	}

	private static boolean answerPaid = false;

	public static void answerPaid(boolean paid) {

		answerPaid = paid;
	}

	public static void purchase(Activity activity, String sku, OnPurchaseFinished listener) {

		Log.i("InAppBilling", "purchase of " + sku + " answered " + (answerPaid ? "paid" : "unpaid"));

		listener.onPurchaseFinished(sku, answerPaid);
	}
}
