// Stand-in for the Flurry analytics SDK: sends nothing anywhere; keeps the session's page views and
// events in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {

	private static final List<String> events = new ArrayList<String>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		events.add("start");
	}

	public static synchronized void onPageView() {
		events.add("pageView");
	}

	public static synchronized void onEvent(String eventId) {
		events.add(eventId);
	}

	public static synchronized void onEndSession(Context context) {
		events.add("end");
	}
}
