// Stand-in for Play services analytics' GoogleAnalytics: makes trackers that share one client id kept
// in memory; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final String clientId = UUID.randomUUID().toString();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker();
		tracker.params.put("&tid", trackingId);
		tracker.params.put("&cid", clientId);
		return tracker;
	}
}
