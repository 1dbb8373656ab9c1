package com.velvadex.android.premium;

import com.velvadex.android.dal.user.UserManager;

import javax.inject.Inject;

/**
 * Whether the user has the premium features: UserManager's check (only a signed-in user whose
 * premium state from the server is less than a day old), unpaid until the server says otherwise.
 */
public class PremiumManager {

	@Inject
	public PremiumManager() {
	}

	public boolean isPremiumFeatureEnabled() {
		return new UserManager().isUserPremium(false);
	}
}
