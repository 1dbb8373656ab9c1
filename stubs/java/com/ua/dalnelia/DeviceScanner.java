// Stand-in for the device library's scanner interface, which BleScan implements.
package com.ua.dalnelia;

public interface DeviceScanner {

	boolean startScan(DeviceFilter filter);

	boolean startScan(DeviceFilter filter, ScanPower power);

	boolean stopScan();

	void getConnectedDevices(DeviceFilter filter);

	void setDeviceScanCallback(DeviceScanCallback deviceScanCallback);
}
