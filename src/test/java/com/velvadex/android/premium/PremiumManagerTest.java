package com.velvadex.android.premium;

import static org.junit.Assert.assertFalse;

import com.velvadex.android.StandIn;
import com.velvadex.android.storage.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest {

	@Test
	public void aLapsedOrSignedOutPremiumHasNoPremiumFeatures() throws Exception {
		StandIn standIn = StandIn.signedIn();
		UserInfo.setUserInfoDataBoolean("isPremiumUser", true);
		UserInfo.setUserInfoDataLong("isPremiumUserDate", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
		assertFalse(new PremiumManager().isPremiumFeatureEnabled());

		UserInfo.setUserInfoDataLong("isPremiumUserDate", System.currentTimeMillis());
		UserInfo.setIsLoggedIn(false);
		assertFalse(new PremiumManager().isPremiumFeatureEnabled());
		standIn.stop();
	}
}
