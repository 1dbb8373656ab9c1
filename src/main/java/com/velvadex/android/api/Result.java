/*
 * Holds an immutable success flag and error text for an API call that returns no data; the
 * constructor fixes both fields and they are only read afterwards.
 */
package com.velvadex.android.api;

/**
 * The outcome of an API call that returns no data: whether it succeeded, and the server's error
 * text when it did not.
 */
public class Result
{
	private final boolean successful;
	private final String errorMessage;

	public Result(boolean successful, String errorMessage)
	{
		this.successful = successful;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
