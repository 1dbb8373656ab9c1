// Stand-in for the Google Analytics v2 SDK's EasyTracker: sends and keeps nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	/**
	 * When the app's bool resource ga_reportUncaughtExceptions (analytics.xml) is true, an
	 * ExceptionReporter wrapping the current default handler becomes the default handler.
	 */
	public void setContext(Context context) {
		// Reads only this setting, while the Google Analytics v2 EasyTracker also loads the
		// tracking id and the other analytics.xml settings here.
		int id = context.getResources().getIdentifier("ga_reportUncaughtExceptions", "bool", context.getPackageName());
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (id != 0 && context.getResources().getBoolean(id) && !(current instanceof ExceptionReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(current));
		}
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
