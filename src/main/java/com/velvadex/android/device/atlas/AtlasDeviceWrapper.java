/*
 * Views one remembered shoe by its address through DeviceManagerWrapper: connection state is
 * derived on each call from the manager's single connected device, and choosing a model writes
 * through the manager's preferences and event bus.
 */
package com.velvadex.android.device.atlas;

import com.ua.dalnelia.Device;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.sensor.events.AtlasDeviceCreateEvent;

/**
 * A remembered Atlas shoe, by its address.
 */
public class AtlasDeviceWrapper {

	public enum AtlasShoeModel {
		GEMINI, EUROPA, VELOCITI
	}

	private final DeviceManagerWrapper deviceManager;
	private final String deviceAddress;

	public AtlasDeviceWrapper(DeviceManagerWrapper deviceManager, String deviceAddress) {
		this.deviceManager = deviceManager;
		this.deviceAddress = deviceAddress;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	/** The connected device when it is this shoe, else null. */
	public Device getDevice() {
		Device connected = deviceManager.getConnectedAtlas();
		// Compared by address, so every wrapper built for the same address sees the same connected
		// device.
		return connected != null && deviceAddress.equals(connected.getAddress()) ? connected : null;
	}

	public boolean isConnected() {
		return getDevice() != null;
	}

	public boolean isConnecting() {
		return false;
	}

	/** Stores the shoe with its model, then posts an AtlasDeviceCreateEvent. */
	public void setAtlasShoeModel(AtlasShoeModel atlasShoeModel) {
		// The constant's name is what gets stored as the model, so renaming a constant changes the
		// stored value.
		deviceManager.rememberAtlas(deviceAddress, atlasShoeModel.name());
		deviceManager.getEventBus().post(new AtlasDeviceCreateEvent(true));
	}
}
