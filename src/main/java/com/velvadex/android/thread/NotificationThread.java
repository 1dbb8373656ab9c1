/*
 * getInstance returns the running notification worker, starting it if needed; releaseInstance
 * stops it after queued work.
 */
package com.velvadex.android.thread;

/**
 * The worker thread for notification work.
 */
public class NotificationThread extends WorkerThread {

	public static NotificationThread getInstance() {
		return getInstance(NotificationThread.class);
	}

	public static void releaseInstance() {
		releaseInstance(NotificationThread.class);
	}
}
