/*
 * Builds the premium screen from three wrapped rows: a group header, a status text and a Buy
 * button. The status first shows UserManager's isUserPremium(false, false) answer, and
 * refreshPremiumStatus replaces it once the server answers. A paid purchase clears the
 * UserManager's user data and asks the server again; any other outcome shows a toast.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.AppStoreBilling;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemSettingsGroup;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.user.PremiumInfo;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.storage.UserInfo;

/**
 * The store: the premium offer with the user's premium status and a Buy button that goes to the
 * app store. Premium comes only from the user's premium
 * status on the server; a purchase the store does not report paid unlocks nothing.
 */
public class Store extends MMFActivityWithAds {

	/**
	 * The product id handed to AppStoreBilling.purchase.
	 */
	public static final String PREMIUM_PRODUCT_ID = "premium";

	/**
	 * A single UserManager serves the first status, the server refresh and the purchase handler.
	 */
	private UserManager userManager = new UserManager();
	private MmfItemText premiumStatusItem;

	public Store() {
		super(R.layout.store, R.string.store);
	}

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, Store.class), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setBannerAd(Branding.getAdSiteId(AD_KEY.ADDONS));

		MmfItemWidget row = (MmfItemWidget) findViewById(R.id.premiumRow);
		row.wrap(new MmfItemSettingsGroup(this, getString(R.string.premiumOffer)));
		// Filled at once from isUserPremium with both flags false, so the row has text before the
		// server replies.
		premiumStatusItem = new MmfItemText(this, getPremiumStatusText(userManager.isUserPremium(false, false)));
		row = (MmfItemWidget) findViewById(R.id.premiumStatusRow);
		row.wrap(premiumStatusItem);
		row = (MmfItemWidget) findViewById(R.id.buyPremiumRow);
		row.wrap(new MmfItemButton<Void>(this, getString(R.string.buyPremium), null, false, listenerBuyPremium));

		refreshPremiumStatus();
	}

	/** Asks the server for the user's premium status; a signed-out user is never premium. */
	private void refreshPremiumStatus() {
		if (UserInfo.getIsLoggedIn()) {
			userManager.getIsUserPremium(new UserManager.PremiumDataCallback() {
				public void onDataReceived(PremiumInfo data) {
					premiumStatusItem.setText(getPremiumStatusText(data.isPremium()));
				}

				// On an error the status row keeps the text it already has.
				public void onDataError(int response) {
				}
			});
		}
	}

	private String getPremiumStatusText(boolean premium) {
		return getString(premium ? R.string.premiumStatusActive : R.string.premiumStatusFree);
	}

	private MmfItemButton.OnClickListener<Void> listenerBuyPremium = new MmfItemButton.OnClickListener<Void>() {
		public boolean onClick(View v, Void data) {
			AppStoreBilling.purchase(Store.this, PREMIUM_PRODUCT_ID, new AppStoreBilling.PurchaseListener() {
				public void onPurchaseFinished(String productId, boolean paid) {
					if (paid) {
						// The server then holds the new status; the cached one is dropped.
						userManager.clearUserData();
						// For a signed-out user this asks nothing, so the row keeps its earlier
						// text.
						refreshPremiumStatus();
					} else {
						// Any unpaid result leaves the status row as it was and only shows the
						// toast.
						Toast.makeText(Store.this, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
					}
				}
			});
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the base class's checkActivityResult.
		checkActivityResult(resultCode, data);
	}
}
