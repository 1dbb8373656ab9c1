// Stand-in for the Google Analytics v2 SDK's GoogleAnalytics: nothing is sent anywhere, so the debug
// switch changes nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
	}
}
