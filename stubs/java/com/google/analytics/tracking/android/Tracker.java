// Stand-in for the Google Analytics v2 SDK's Tracker: sends and keeps nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
