/*
 * Checks and asks for the fine location permission through the injected context, and reads the
 * grant results an activity gets back under REQUEST_LOCATION.
 */
package com.velvadex.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velvadex.android.config.qualifier.ForApplication;

import javax.inject.Inject;

/**
 * The app's runtime permissions, for the screens that inject it.
 */
public class PermissionsManager {

	/** The request code of the location permission request; its result comes back under it. */
	public static final int REQUEST_LOCATION = 0;

	/**
	 * The application context from the injector, used for checks; a request needs an Activity,
	 * which the caller passes in each time.
	 */
	private final Context context;

	@Inject
	public PermissionsManager(@ForApplication Context context) {
		this.context = context;
	}

	public boolean areLocationPermissionsGranted() {
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestLocationPermissions(Activity activity) {
		activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
	}

	/**
	 * Every result must be granted and at least one must be present, so an empty array gives
	 * false: {GRANTED} gives true and {GRANTED, DENIED} gives false.
	 */
	public boolean areResultsGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return grantResults.length > 0;
	}
}
