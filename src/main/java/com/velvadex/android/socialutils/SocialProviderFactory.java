package com.velvadex.android.socialutils;

import android.text.TextUtils;

import com.velvadex.android.storage.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered providers, keyed by id string ("facebook", "twitter"), and saves their ids
 * in UserInfo so that they stay registered in the next run. Having a key in the map is what counts
 * as registered.
 */
public class SocialProviderFactory {

	private static final String PROVIDERS_KEY = "registeredProvidersKey";
	public static final String FACEBOOK_ID = "facebook";
	public static final String TWITTER_ID = "twitter";

	public enum Provider {
		NONE,
		FACEBOOK,
		TWITTER,
	}

	/**
	 * NONE is left out, so isProviderSupported rejects it and getSupportedProvidersString never
	 * lists it.
	 */
	private static final Provider[] SUPPORTED_PROVIDERS = {
		Provider.FACEBOOK, 
		Provider.TWITTER, 
	};

	private Map<String, SocialProvider> myProviders = null;


	public SocialProviderFactory() {
		myProviders = new HashMap<String, SocialProvider>();
		parseProvidersKey();
	}


	/**
	 * This function returns the social provider, creating it if needed
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return the SocialProvider interface
	 */
	public SocialProvider getSocialProvider(Provider provider) {
		SocialProvider returnProvider = null;
		// A missing entry is created and stored, so this lookup also registers the provider.
		if (myProviders.containsKey(getProviderString(provider))) {
			returnProvider = myProviders.get(getProviderString(provider));
		} else {
			returnProvider = createSocialProvider(provider);
			myProviders.put(getProviderString(provider), returnProvider);
			updateProvidersKey();
		}
		return returnProvider;
	}


	/**
	 * This function creates a new social provider
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return the SocialProvider interface
	 */
	private SocialProvider createSocialProvider(Provider provider) {
		// Matching is on id strings. For NONE the id is null, so equals throws
		// NullPointerException before the null return is reached.
		if (getProviderString(provider).equals("facebook")) {
			return new FacebookProvider();
		} else if (getProviderString(provider).equals("twitter")) {
			return new TwitterProvider();
		}
		return null;
	}

	/**
	 * Reads the comma separated id list stored under PROVIDERS_KEY. For example,
	 * "facebook,twitter" registers both providers, and an unrecognised id maps to NONE and is
	 * rejected.
	 */
	private void parseProvidersKey() {
		if (myProviders != null && UserInfo.getUserInfoDataString(PROVIDERS_KEY) != null) {
			String[] keySplit = UserInfo.getUserInfoDataString(PROVIDERS_KEY).split(",");
			for (int i = 0; i < keySplit.length; i++) {
				addRegisteredProvider(keySplit[i]);
			}
		}
	}

	private void updateProvidersKey() {
		UserInfo.setUserInfoDataString(PROVIDERS_KEY, TextUtils.join(",", myProviders.keySet()));
	}

	/**
	 * This function registers a new provider with the specified id
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return true if this function succeeded
	 */
	public boolean addRegisteredProvider(String provider) {
		// Ids match without regard to case. An unknown id becomes NONE and returns false.
		return addRegisteredProvider(getProvider(provider));
	}

	/**
	 * This function registers a new provider with the specified id
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return true if this function succeeded
	 */
	public boolean addRegisteredProvider(Provider provider) {
		boolean ret = false;
		// NONE is rejected. A provider that is already registered returns true and keeps its
		// existing instance.
		if (provider == Provider.NONE) {
			ret = false;
		} else if (myProviders.containsKey(getProviderString(provider))) {
			ret = true; // This provider already exists
		} else {
			SocialProvider socialProvider = createSocialProvider(provider);

			ret = true;
			myProviders.put(getProviderString(provider), socialProvider);
			updateProvidersKey();
		}
		return ret;
	}

	/**
	 * This function removes a registered provider with the specified id
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 */
	public void removeRegisteredProvider(String provider) {
		removeRegisteredProvider(getProvider(provider));
	}

	/**
	 * This function removes a registered provider with the specified id
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 */
	public void removeRegisteredProvider(Provider provider) {
		if (myProviders.containsKey(getProviderString(provider))) {
			myProviders.remove(getProviderString(provider));
			updateProvidersKey();
		}
	}

	/**
	 * This function removes all registered providers
	 */
	public void removeAllRegisteredProviders() {
		myProviders.clear();
		updateProvidersKey();
	}

	/**
	 * This function returns how many providers are registered
	 * 
	 * @return the number of registered providers
	 */
	public int getRegisteredProviderCount() {
		return myProviders.size();
	}


	public Provider getProvider(String id) {
		// compareToIgnoreCase returning 0 means equal ignoring case, so "Facebook" and "FACEBOOK"
		// both give FACEBOOK.
		if (id.compareToIgnoreCase("facebook") == 0) {
			return Provider.FACEBOOK;
		} else if (id.compareToIgnoreCase("twitter") == 0) {
			return Provider.TWITTER;
		}
		return Provider.NONE;
	}

	/**
	 * Returns null for a null argument and for NONE. These strings are the map keys and the ids
	 * parsed from PROVIDERS_KEY.
	 */
	public String getProviderString(Provider provider) {
		if (provider == null) {
			return null;
		}
		switch (provider) {
		case FACEBOOK:
			return "facebook";
		case TWITTER:
			return "twitter";
		default:
			break;
		}
		return null;
	}

	/**
	 * Comma goes only between entries, giving "facebook,twitter".
	 */
	public String getSupportedProvidersString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < SUPPORTED_PROVIDERS.length; i++) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(getProviderString(SUPPORTED_PROVIDERS[i]));
		}

		return sb.toString();
	}


	public boolean isProviderRegistered(String provider) {
		return isProviderRegistered(getProvider(provider));
	}

	public boolean isProviderRegistered(Provider provider) {
		// NONE returns early because its key would be null.
		if (provider == Provider.NONE) {
			return false;
		}
		return myProviders.containsKey(getProviderString(provider));
	}


	public boolean isProviderSupported(String provider) {
		return isProviderSupported(getProvider(provider));
	}

	public boolean isProviderSupported(Provider provider) {
		boolean ret = false;
		if (provider != Provider.NONE) {
			for (int i = 0; i < SUPPORTED_PROVIDERS.length; i++) {
				if (provider == SUPPORTED_PROVIDERS[i]) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
