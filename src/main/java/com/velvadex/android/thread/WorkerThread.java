package com.velvadex.android.thread;

import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * A worker thread with its own looper, one started instance per class. MMFApplication starts
 * each in onCreate and releases them in exitApplication.
 */
abstract class WorkerThread extends HandlerThread {

	private static final Map<Class<?>, WorkerThread> instances = new HashMap<Class<?>, WorkerThread>();

	WorkerThread() {
		super("WorkerThread");
		setName(getClass().getSimpleName());
	}

	static synchronized <T extends WorkerThread> T getInstance(Class<T> type) {
		WorkerThread thread = instances.get(type);
		if (thread == null) {
			try {
				thread = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			thread.start();
			instances.put(type, thread);
		}
		return type.cast(thread);
	}

	static synchronized void releaseInstance(Class<? extends WorkerThread> type) {
		WorkerThread thread = instances.remove(type);
		if (thread != null) {
			thread.quit();
		}
	}
}
