// Stand-in for the app store's in-app billing: a billing service, not rebuilt. No purchase is ever
// paid: every purchase is answered unpaid, at once, and nothing is charged or unlocked.
package com.android.vending.billing;

import android.app.Activity;

public final class AppStoreBilling {

	/** Told how a purchase ended. */
	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	private AppStoreBilling() {
	}

	/** Asks the store to sell the product; the listener hears the answer on the caller's thread. */
	public static void purchase(Activity activity, String productId, PurchaseListener listener) {
		listener.onPurchaseFinished(productId, false);
	}
}
