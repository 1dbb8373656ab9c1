// Stand-in for the Tapjoy SDK's connection: connects to nothing; finalize ends the connection so the
// next getTapjoyConnectInstance makes a new one.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		return instance;
	}

	@Override
	public void finalize() {
		synchronized (TapjoyConnect.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
