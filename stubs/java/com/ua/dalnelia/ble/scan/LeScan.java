// Stand-in for the device library's concrete Bluetooth LE scanner: scans through the platform
// adapter's LE scan and hands each device it reports to BleScan. The adapter finds nothing here
// unless a test reports a device to the scan's callback (Robolectric's ShadowBluetoothAdapter).
package com.ua.dalnelia.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ua.dalnelia.Device;
import com.ua.dalnelia.DiscoveryResult;
import com.ua.dalnelia.ScanPower;

public class LeScan extends BleScan {

	// Set from BleScan's constructor, so it has no initialiser of its own.
	private BluetoothAdapter.LeScanCallback leScanCallback;

	public LeScan(Context context, BluetoothAdapter btAdapter) {
		super(context, btAdapter);
	}

	@Override
	public void setupScanCallbacks() {
		leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
				Device device = convertToDevice(btDevice);
				if (device != null) {
					handleDeviceFound(new DiscoveryResult(device, rssi));
				}
			}
		};
	}

	@Override
	public boolean startBleScan(BluetoothAdapter btAdapter, ScanPower power) {
		return btAdapter.startLeScan(leScanCallback);
	}

	@Override
	public void stopBleScan(BluetoothAdapter btAdapter) {
		btAdapter.stopLeScan(leScanCallback);
	}
}
