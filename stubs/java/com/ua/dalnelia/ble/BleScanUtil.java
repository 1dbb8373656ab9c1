// Stand-in for the device library's scan helper: the platform Bluetooth service.
package com.ua.dalnelia.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BleScanUtil {

	public BluetoothManager getBtService(Context context) {
		return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	}
}
