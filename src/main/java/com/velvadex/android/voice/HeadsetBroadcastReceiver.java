/*
 * Logs each headset plug or unplug broadcast with the device name, and does nothing else.
 * getInstance creates one shared receiver on first use. The registered flag is only stored here,
 * set and read by the code that registers the receiver.
 */
package com.velvadex.android.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvadex.android.common.MmfLogger;

/**
 * Hears ACTION_HEADSET_PLUG for the whole app. MMFApplication registers the one instance and
 * keeps the registered flag, so exitApplication unregisters it only when it is registered.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {

	private static HeadsetBroadcastReceiver instance;

	private boolean isRegistered = false;

	public static synchronized HeadsetBroadcastReceiver getInstance() {
		if (instance == null) {
			instance = new HeadsetBroadcastReceiver();
		}
		return instance;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public boolean getIsRegistered() {
		return isRegistered;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast's "state" extra is 1 when a headset is plugged in and 0 when unplugged.
		boolean plugged = intent.getIntExtra("state", 0) == 1;
		// getStringExtra returns null when the name extra is absent, so the log line then ends in
		// null.
		MmfLogger.info("Headset " + (plugged ? "plugged in" : "unplugged") + ": " + intent.getStringExtra("name"));
	}
}
