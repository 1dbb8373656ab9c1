/*
 * Sends a GET or a form POST with HttpURLConnection and feeds the reply to the subclass's parser.
 * Each call resets, then records, the status and parsed body on the instance. The getters
 * therefore describe only the last call, and two calls running at once overwrite each other's
 * fields.
 */
package com.velvadex.android.dal;

import com.velvadex.android.common.MmfLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * One HTTP call made on the calling thread. The reply body, of a success or an error, is handed to
 * parseResponse; its result and the HTTP status are kept. The status is 0 when no reply came.
 */
public abstract class ServerRequest<T>
{
	private int httpStatus;
	private T httpResponse;

	public abstract T parseResponse(InputStream stream);

	/** GET; returns the HTTP status. */
	public int doGetRequest(String url)
	{
		return send("GET", url, null);
	}

	/** POST of form parameters (MMFAPI.composeParams). */
	public int doPostRequest(String url, HttpEntity body)
	{
		return send("POST", url, body);
	}

	private int send(String method, String url, HttpEntity body)
	{
		// Cleared first so a failed call never reports the previous call's status or body.
		httpStatus = 0;
		httpResponse = null;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (body != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				try
				{
					body.writeTo(out);
				}
				finally
				{
					out.close();
				}
			}
			httpStatus = connection.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, so a 404 page is
			// still parsed.
			InputStream in = httpStatus < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			// The error stream may be null when there is no body; the response then stays null.
			if (in != null)
			{
				try
				{
					httpResponse = parseResponse(in);
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (IOException | RuntimeException e)
		{
			// Any failure is logged and swallowed. Before the status is read the call returns 0;
			// after it, the real status is returned with no parsed body.
			MmfLogger.warn(method + " " + url + " failed", e);
		}
		finally
		{
			if (connection != null)
			{
				// Released on every path, including failures.
				connection.disconnect();
			}
		}
		return httpStatus;
	}

	public int getHttpStatus()
	{
		return httpStatus;
	}

	public T getHttpResponse()
	{
		return httpResponse;
	}

	public boolean hasHttpResponse()
	{
		return httpResponse != null;
	}
}
