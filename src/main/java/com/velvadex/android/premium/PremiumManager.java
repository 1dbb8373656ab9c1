package com.velvadex.android.premium;

import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

/**
 * Whether the user has the premium features: the premium state PremiumDataRetriever last had from
 * the server, unpaid until it says otherwise.
 */
public class PremiumManager {

	@Inject
	public PremiumManager() {
	}

	public boolean isPremiumFeatureEnabled() {
		return UserInfo.getUserInfoDataBoolean("isPremiumUser");
	}
}
