// Stand-in for the Google Analytics v2 SDK's GAServiceManager: the Tracker keeps no hits, so a dispatch
// has nothing to send.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void dispatch() {
	}
}
