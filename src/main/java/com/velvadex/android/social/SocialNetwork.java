/*
 * Maps each network the later screens offer to the SocialConnect provider that serves it, which
 * getProvider returns.
 */
package com.velvadex.android.social;

import com.velvadex.android.socialutils.SocialProviderFactory;

/**
 * The social networks of the later screens, each with the provider of SocialConnect that serves it.
 */
public enum SocialNetwork {
	FACEBOOK(SocialProviderFactory.Provider.FACEBOOK),
	TWITTER(SocialProviderFactory.Provider.TWITTER);

	/**
	 * UserInfo keys social settings by the constant's lower-cased name(), so renaming FACEBOOK or
	 * TWITTER would change which stored settings that network reads.
	 */
	private final SocialProviderFactory.Provider provider;

	SocialNetwork(SocialProviderFactory.Provider provider) {
		this.provider = provider;
	}

	public SocialProviderFactory.Provider getProvider() {
		return provider;
	}
}
