/*
 * AtlasDeviceWrapper.setAtlasShoeModel posts it with true once the model has been committed to the
 * remembered devices.
 */
package com.velvadex.android.sensor.events;

/**
 * Whether a shoe was stored with its model.
 */
public class AtlasDeviceCreateEvent {

	private final boolean success;

	public AtlasDeviceCreateEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
