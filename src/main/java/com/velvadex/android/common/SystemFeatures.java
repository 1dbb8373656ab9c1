/*
 * Answers whether the device supports Bluetooth LE by passing the injected context to
 * HwSensorController.
 */
package com.velvadex.android.common;

import android.content.Context;

import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.sensor.HwSensorController;

import javax.inject.Inject;

/**
 * What the device's hardware offers.
 */
public class SystemFeatures {

	private final Context context;

	@Inject
	public SystemFeatures(@ForApplication Context context) {
		this.context = context;
	}

	public boolean hasBleSupport() {
		return HwSensorController.hasBTLESupport(context);
	}
}
