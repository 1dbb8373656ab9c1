// Stand-in for the device library's Bluetooth-off prompt: a dialog that sends the user to the
// Bluetooth settings, or hands Cancel to the given listener; shown once at a time.
package com.ua.dalnelia.ui.connection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.velvadex.android.activity.core.HostActivity;

public class BluetoothConnectivityUtil {

	private final DialogInterface.OnClickListener negativeListener;
	private AlertDialog dialog;

	private BluetoothConnectivityUtil(DialogInterface.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	public void showIfNotAlreadyShown(final HostActivity activity) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new AlertDialog.Builder(activity)
				.setTitle("Bluetooth is off")
				.setMessage("Turn on Bluetooth to connect your device.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", negativeListener)
				.show();
	}

	public static class Builder {

		private DialogInterface.OnClickListener negativeListener;

		public Builder(HostActivity activity) {
		}

		public Builder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
			this.negativeListener = negativeListener;
			return this;
		}

		public BluetoothConnectivityUtil build() {
			return new BluetoothConnectivityUtil(negativeListener);
		}
	}
}
