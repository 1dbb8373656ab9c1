/*
 * getInstance returns the running database worker, starting it if needed; releaseInstance stops it
 * once its queue drains.
 */
package com.velvadex.android.thread;

/**
 * The worker thread for local database work.
 */
public class DatabaseThread extends WorkerThread {

	public static DatabaseThread getInstance() {
		return getInstance(DatabaseThread.class);
	}

	public static void releaseInstance() {
		releaseInstance(DatabaseThread.class);
	}
}
