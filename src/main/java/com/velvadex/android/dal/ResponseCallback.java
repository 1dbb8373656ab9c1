package com.velvadex.android.dal;

/**
 * Receives the result of a data request: the data, or the error code (an HTTP status) when it
 * failed.
 */
public interface ResponseCallback<T> {

	public void onDataReceived(T data);

	public void onDataError(int response);
}
