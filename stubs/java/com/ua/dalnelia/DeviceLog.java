// Stand-in for the device library's log: formatted messages to the Android log.
package com.ua.dalnelia;

import android.util.Log;

public class DeviceLog {

	private static final String TAG = "DeviceLog";

	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public static void error(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
