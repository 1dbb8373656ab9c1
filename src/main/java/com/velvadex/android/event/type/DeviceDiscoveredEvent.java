/*
 * DeviceManagerWrapper.endScan posts it with the only DiscoveryResult its scan collected, before
 * connecting that device when the scan asked for it.
 */
package com.velvadex.android.event.type;

import com.ua.dalnelia.DiscoveryResult;

/**
 * A device scan ended with exactly one device found.
 */
public class DeviceDiscoveredEvent {

	private final DiscoveryResult discoveryResult;

	public DeviceDiscoveredEvent(DiscoveryResult discoveryResult) {
		this.discoveryResult = discoveryResult;
	}

	public DiscoveryResult getDiscoveryResult() {
		return discoveryResult;
	}
}
