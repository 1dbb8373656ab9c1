package com.velvadex.android.config;

import javax.inject.Inject;

/**
 * The app store page to rate the app on. Stand-in for the store: the app is listed in none, so it
 * answers none.
 */
public class AppStoreHelper {

	@Inject
	public AppStoreHelper() {
	}

	public String getAppStoreUrl() {
		return null;
	}
}
