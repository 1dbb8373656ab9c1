// Stand-in for the device library's Bluetooth LE helpers: whether the device has Bluetooth LE.
package com.ua.dalnelia.ble;

import android.content.Context;
import android.content.pm.PackageManager;

public class BleUtil {

	public static boolean isBleSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
