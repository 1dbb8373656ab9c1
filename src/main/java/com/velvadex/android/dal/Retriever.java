/*
 * Adapts ExecutorTask to keyed loads. Each run resets the status, the subclass fetches and records
 * a status, and delivery turns status and data into one callback call.
 */
package com.velvadex.android.dal;

import java.net.HttpURLConnection;

/**
 * Loads data of type D for a key of type K in the background (retrieveData) and hands it to the
 * callback on the main thread: onDataReceived with the data when the status is a success, else
 * onDataError with the status.
 * <p>
 * The status starts each run as HTTP 200. A retriever that calls the server sets it with setStatus, to an
 * HTTP status or to the API's result status (1 and other small positive values are success).
 * No data counts as an error; its code is then 404 if the status said success.
 */
public abstract class Retriever<K, D, C extends ResponseCallback<D>> extends ExecutorTask<K, Void, D>
{
	private C callback;
	/**
	 * Volatile because the background run writes it and the main thread reads it in onPostExecute.
	 */
	private volatile int status = HttpURLConnection.HTTP_OK;
	private boolean forceRefresh = false;

	protected abstract D retrieveData(K key);

	/** The receiver of the result; null to fetch without one. */
	public void setCallback(C callback)
	{
		this.callback = callback;
	}

	/** True to go to the server even when a cached value is still fresh. */
	public void setForceRefresh(boolean forceRefresh)
	{
		this.forceRefresh = forceRefresh;
	}

	public boolean getForceRefresh()
	{
		return forceRefresh;
	}

	protected void setStatus(int status)
	{
		this.status = status;
	}

	public void execute()
	{
		// The subclass then receives a null key.
		execute((K) null);
	}

	public void execute(K key)
	{
		super.execute(key);
	}

	@Override
	protected D onExecute(K... keys)
	{
		// Reset so a reused retriever never reports the previous run's status.
		status = HttpURLConnection.HTTP_OK;
		// The length check covers a run started with an empty key array.
		return retrieveData(keys.length > 0 ? keys[0] : null);
	}

	@Override
	protected void onPostExecute(D data)
	{
		if (callback == null)
		{
			return;
		}
		// For example: status 1 with data calls onDataReceived; 200 with null data reports 404;
		// 500 reports 500 even with data; 0 or 150 count as failures.
		boolean success = (status > 0 && status < 100) || (status >= 200 && status < 300);
		if (success && data != null)
		{
			callback.onDataReceived(data);
		}
		else
		{
			callback.onDataError(success ? HttpURLConnection.HTTP_NOT_FOUND : status);
		}
	}
}
