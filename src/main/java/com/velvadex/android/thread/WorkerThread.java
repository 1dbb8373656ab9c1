/*
 * Keeps one started HandlerThread per subclass in a static map. Each thread is created by
 * reflection on the first request and replaced when it has died or belongs to a different
 * MMFApplication.context. Subclasses only expose typed wrappers around the two synchronized
 * methods here.
 */
package com.velvadex.android.thread;

import android.content.Context;
import android.os.HandlerThread;

import com.velvadex.android.common.MMFApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A worker thread with its own looper, one started instance per class. MMFApplication starts
 * each in onCreate and releases them in exitApplication.
 */
abstract class WorkerThread extends HandlerThread {

	private static final Map<Class<?>, WorkerThread> instances = new HashMap<Class<?>, WorkerThread>();

	/** The application this thread was started for. */
	private Context application;

	WorkerThread() {
		super("WorkerThread");
		// The name passed to super is replaced by the subclass's simple name, for example
		// NetworkThread.
		setName(getClass().getSimpleName());
	}

	static synchronized <T extends WorkerThread> T getInstance(Class<T> type) {
		WorkerThread thread = instances.get(type);
		// A thread of an earlier application (a test's) or one that has ended is replaced.
		if (thread == null || !thread.isAlive() || thread.application != MMFApplication.context) {
			if (thread != null) {
				// quit discards whatever the old thread still had queued, unlike releaseInstance.
				thread.quit();
			}
			try {
				// Each subclass must have a no-argument constructor for this call.
				thread = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			// The application is recorded before start, so the next check compares against it.
			thread.application = MMFApplication.context;
			thread.start();
			instances.put(type, thread);
		}
		return type.cast(thread);
	}

	/** Work already queued (such as a last network call) still runs before the thread ends. */
	static synchronized void releaseInstance(Class<? extends WorkerThread> type) {
		WorkerThread thread = instances.remove(type);
		if (thread != null) {
			thread.quitSafely();
		}
	}
}
