// Stand-in for the Crashlytics crash reporting SDK (1.x): reports nothing anywhere; keeps the user it
// is told about in memory.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	private static String userName;
	private static String userIdentifier;

	public static void start(Context context) {
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
	}
}
