// Stand-in for the Crashlytics crash reporting SDK (1.x): reports and keeps nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}

	public static void setUserName(String name) {
	}

	public static void setUserIdentifier(String identifier) {
	}
}
