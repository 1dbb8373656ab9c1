package com.velvadex.android.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The worker thread for network work.
 */
public class NetworkThread extends WorkerThread {

	public static NetworkThread getInstance() {
		return getInstance(NetworkThread.class);
	}

	public static void releaseInstance() {
		releaseInstance(NetworkThread.class);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
