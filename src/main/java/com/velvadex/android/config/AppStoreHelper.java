/*
 * Builds the market URI of this app's own store page from the running package name, so each
 * packaged variant opens its own listing.
 */
package com.velvadex.android.config;

import com.velvadex.android.common.MMFApplication;

import javax.inject.Inject;

/**
 * The app store page of this package: where the user rates the app and VersionChecker sends an update.
 */
public class AppStoreHelper {

	@Inject
	public AppStoreHelper() {
	}

	public String getAppStoreUrl() {
		return "market://details?id=" + MMFApplication.context.getPackageName();
	}
}
