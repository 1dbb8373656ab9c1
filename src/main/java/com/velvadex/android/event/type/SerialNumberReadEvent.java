/*
 * DeviceManagerWrapper.connect posts it with the device's address as the serial number; the value
 * is stored and returned unchanged.
 */
package com.velvadex.android.event.type;

/**
 * The serial number read from a connected device, or null when it could not be read.
 */
public class SerialNumberReadEvent {

	private final String serialNumber;

	public SerialNumberReadEvent(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
