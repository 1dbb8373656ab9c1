// Stand-in for the device library's scan result: the device found, its signal strength (null when
// not measured) and whether it was already connected.
package com.ua.dalnelia;

public class DiscoveryResult {

	private final Device device;
	private final Integer rssi;
	private boolean isConnected;

	public DiscoveryResult(Device device, Integer rssi) {
		this.device = device;
		this.rssi = rssi;
	}

	public Device getDevice() {
		return device;
	}

	public Integer getRssi() {
		return rssi;
	}

	public void setIsConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
}
