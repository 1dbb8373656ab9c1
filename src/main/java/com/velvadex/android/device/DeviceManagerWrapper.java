package com.velvadex.android.device;

import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;

import javax.inject.Inject;

/**
 * The later screens' access to the sensors HwSensorController connects.
 */
public class DeviceManagerWrapper {

	@Inject
	public DeviceManagerWrapper() {
	}

	public boolean isConnected(HwSensorEnum sensor) {
		return HwSensorController.isSensorActive(sensor.getId());
	}
}
