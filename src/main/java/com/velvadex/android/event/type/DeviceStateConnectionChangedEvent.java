/*
 * DeviceManagerWrapper.connect posts status 0 for a null device and 2 once the device is recorded
 * as connected.
 */
package com.velvadex.android.event.type;

/**
 * A device's connection changed: status 0 failed, 2 connected, 4 timed out.
 */
public class DeviceStateConnectionChangedEvent {

	private final int status;

	public DeviceStateConnectionChangedEvent(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
