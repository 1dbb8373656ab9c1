// Stand-in for the Wahoo Fitness sensor SDK's hardware connector (a device): reports ANT hardware only
// when the device declares the system feature "com.dsi.ant.antradio_library", which no device here
// does unless a test adds it (Robolectric's ShadowPackageManager.setSystemFeature).
package com.wahoofitness.api;

import android.content.Context;

public class WFHardwareConnector {

	public static boolean hasAntSupport(Context context) {
		return context.getPackageManager().hasSystemFeature("com.dsi.ant.antradio_library");
	}
}
