package com.velvadex.android.social;

import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.socialutils.SocialConnect;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The later screens' way to social networks; it hands on to SocialConnect, where the user's
 * connections live.
 */
@Singleton
public class SocialManager {

	@Inject
	public SocialManager() {
	}

	/** The screen's activity, for the sign-ins that a share may need. */
	public SocialActivityRegistration registerActivityForSocial(HostActivity activity) {
		return new SocialActivityRegistration(activity);
	}

	/** Posts the message as a status update of the user's connection to the network. */
	public void shareMessage(SocialNetwork network, String message) {
		SocialConnect.getInstance().postUpdate(network.getProvider(), message, null);
	}

	public static class SocialActivityRegistration {
		final HostActivity activity;

		SocialActivityRegistration(HostActivity activity) {
			this.activity = activity;
		}
	}
}
