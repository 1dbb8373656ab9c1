// Stand-in for the Wahoo Fitness sensor SDK's hardware connector (a device): reports ANT hardware only
// when the device declares the system feature "com.dsi.ant.antradio_library", which no device here
// does unless a test adds it (Robolectric's ShadowPackageManager.setSystemFeature), and finds a
// sensor (ANT+ or Bluetooth LE) only when a test has put one of that kind in range.
package com.wahoofitness.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class WFHardwareConnector {

	private static final Set<String> sensorsInRange = new HashSet<String>();

	/** For a test: a sensor of the kind named is switched on near the device. */
	public static synchronized void addSensorInRange(String sensorType) {
		sensorsInRange.add(sensorType);
	}

	public static synchronized boolean isSensorInRange(String sensorType) {
		return sensorsInRange.contains(sensorType);
	}

	public static boolean hasAntSupport(Context context) {
		return context.getPackageManager().hasSystemFeature("com.dsi.ant.antradio_library");
	}
}
