// Stand-in for the Flurry analytics SDK: sends and keeps nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onPageView() {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEndSession(Context context) {
	}
}
