// Stand-in for Play services analytics' Tracker: holds its parameters (tracking id "&tid", client id
// "&cid") in memory.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	final Map<String, String> params = new HashMap<String, String>();

	Tracker() {
	}

	public String get(String key) {
		return params.get(key);
	}
}
