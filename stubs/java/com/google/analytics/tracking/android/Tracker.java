// Stand-in for the Google Analytics v2 SDK's Tracker: sends nothing anywhere, keeps each hit in memory.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tracker {

	private final List<List<Object>> hits = new ArrayList<List<Object>>();

	Tracker() {
	}

	public void sendEvent(String category, String action, String label, Long value) {
		send("event", category, action, label, value);
	}

	synchronized void send(Object... hit) {
		hits.add(Arrays.asList(hit));
	}
}
