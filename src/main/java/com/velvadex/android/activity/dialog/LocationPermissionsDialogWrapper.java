/*
 * Injected with the activity context, it builds and shows a new alert dialog on every show() call.
 * Settings launches the system location source settings screen; Cancel only dismisses the dialog.
 */
package com.velvadex.android.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.velvadex.android.R;
import com.velvadex.android.config.qualifier.ForActivity;

import javax.inject.Inject;

/**
 * Asks the user to turn location services on, and opens their settings.
 */
public class LocationPermissionsDialogWrapper {

	private final Context context;

	@Inject
	public LocationPermissionsDialogWrapper(@ForActivity Context context) {
		this.context = context;
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setMessage(R.string.location_services_off)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Started from the activity context, so no new-task flag is needed.
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
