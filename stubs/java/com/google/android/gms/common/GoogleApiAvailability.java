// Stand-in for Play services' GoogleApiAvailability: the stand-ins in stubs/ are the services here, so
// they always answer available (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 1;

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
