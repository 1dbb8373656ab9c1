package com.velvadex.android.config;

import com.velvadex.android.common.MMFApplication;

import javax.inject.Inject;

/**
 * The app store page to rate the app on: the store's page of this package, as VersionChecker opens it.
 */
public class AppStoreHelper {

	@Inject
	public AppStoreHelper() {
	}

	public String getAppStoreUrl() {
		return "market://details?id=" + MMFApplication.context.getPackageName();
	}
}
