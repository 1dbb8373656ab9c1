/*
 * Tries to buy premium in the Store against a signed-in StandIn where the purchase does not go
 * through. It then checks the failure toast, that the user is not premium, and the free-plan
 * status text. The StandIn is stopped in finally because this class has no @After hook.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.dal.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void thePurchaseIsUnpaidSoTheUserKeepsTheAds() throws Exception {
		StandIn standIn = StandIn.signedIn();
		try {
			Store store = Robolectric.buildActivity(Store.class).setup().get();
			assertEquals("Premium: no ads, and every premium feature", SettingsTest.text(SettingsTest.row(store, R.id.premiumRow), R.id.tvMmfItemGroup));
			SettingsTest.row(store, R.id.buyPremiumRow).performClick();
			// Idling the main looper runs the failure handling that posts the toast.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("The purchase did not go through. Nothing was charged.", ShadowToast.getTextOfLatestToast());
			// The premium check is polled until it is false before the status row is read.
			StandIn.waitFor(() -> !new UserManager().isUserPremium(true, false));
			assertEquals("You are on the free plan, with ads.", SettingsTest.text(SettingsTest.row(store, R.id.premiumStatusRow), R.id.tvMmfItem));
		} finally {
			standIn.stop();
		}
	}
}
