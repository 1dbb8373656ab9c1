// Stand-in for the device library's Bluetooth LE device: wraps a platform BluetoothDevice that is
// not Bluetooth Classic only.
package com.ua.dalnelia.ble;

import android.bluetooth.BluetoothDevice;

import com.ua.dalnelia.Device;
import com.ua.dalnelia.DeviceTypeNotSupportedException;

public class BleDevice implements Device {

	private final BluetoothDevice btDevice;

	public BleDevice(BluetoothDevice btDevice) throws DeviceTypeNotSupportedException {
		if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
			throw new DeviceTypeNotSupportedException(btDevice.getAddress() + " is not a Bluetooth LE device");
		}
		this.btDevice = btDevice;
	}

	@Override
	public String getName() {
		return btDevice.getName();
	}

	@Override
	public String getAddress() {
		return btDevice.getAddress();
	}
}
