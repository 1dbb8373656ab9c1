// Stand-in for the device library's scan callback: the devices a scan finds, and its failures.
package com.ua.dalnelia;

public interface DeviceScanCallback {

	void onDeviceFound(DiscoveryResult result, DeviceFilter filter);

	void onScanFailed(ScanFailure failure);
}
