package com.velvadex.android.common;

import javax.inject.Inject;

/**
 * The app's runtime permissions, for the screens that inject it.
 */
public class PermissionsManager {

	@Inject
	public PermissionsManager() {
	}
}
