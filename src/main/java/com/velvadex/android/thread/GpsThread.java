/*
 * getInstance returns the running GPS worker, starting it if needed; releaseInstance stops it
 * after queued work.
 */
package com.velvadex.android.thread;

/**
 * The worker thread for GPS work.
 */
public class GpsThread extends WorkerThread {

	public static GpsThread getInstance() {
		return getInstance(GpsThread.class);
	}

	public static void releaseInstance() {
		releaseInstance(GpsThread.class);
	}
}
