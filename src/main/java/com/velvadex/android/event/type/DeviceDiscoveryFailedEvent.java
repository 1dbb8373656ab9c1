/*
 * DeviceManagerWrapper posts reason 0 from onScanFailed, and 1 or 2 from endScan by the number of
 * results.
 */
package com.velvadex.android.event.type;

/**
 * A device scan ended without one device: reason 0 the scan failed, 1 none was found, 2 several were.
 */
public class DeviceDiscoveryFailedEvent {

	private final int reason;

	public DeviceDiscoveryFailedEvent(int reason) {
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
