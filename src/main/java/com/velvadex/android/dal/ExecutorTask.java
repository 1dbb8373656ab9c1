/*
 * Runs a unit of work off the main thread and reports back on it. Two flags are shared between
 * threads: running, true from execute until delivery or cancel, and cancelled, which once set
 * stays set.
 */
package com.velvadex.android.dal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.velvadex.android.common.MmfLogger;

/**
 * A task in the manner of AsyncTask: onPreExecute runs on the calling thread, onExecute on a
 * background executor, then onPostExecute with its result and onFinally on the main thread.
 * A cancelled task skips onPostExecute; its onFinally runs at the cancel. onFinally runs once
 * in every outcome.
 */
public abstract class ExecutorTask<Params, Progress, Result> {

	/**
	 * Built on the main looper, so everything posted through it runs on the main thread: finish,
	 * and with it onPostExecute and onFinally.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean running = false;
	private volatile boolean cancelled = false;

	protected void onPreExecute() {
	}

	protected abstract Result onExecute(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onFinally() {
	}

	/** Runs onExecute on a thread pool, alongside other tasks. */
	public void execute(final Params... params) {
		running = true;
		onPreExecute();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				// A cancel that lands before the pool starts the work skips onExecute; the null
				// result is still posted, and finish drops it.
				if (!cancelled) {
					try {
						result = onExecute(params);
					} catch (Exception e) {
						// The task then ends like one that produced no result.
						MmfLogger.error("Exception in " + getClass().getName() + ".onExecute", e);
					}
				}
				final Result finalResult = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(finalResult);
					}
				});
			}
		});
	}

	private void finish(Result result) {
		// cancel has already run onFinally, so returning here keeps it to once.
		if (cancelled) {
			return;
		}
		try {
			onPostExecute(result);
		} finally {
			// Cleared before onFinally, and inside finally, so an exception from onPostExecute
			// still ends the task.
			running = false;
			onFinally();
		}
	}

	/**
	 * Stops the result from being delivered. A running task ends here, with onFinally.
	 */
	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		// onFinally runs on whatever thread calls cancel; if the task already finished, running is
		// false and nothing more runs.
		if (running) {
			running = false;
			onFinally();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** True from execute until the task is delivered or cancelled. */
	public boolean isRunning() {
		return running;
	}
}
