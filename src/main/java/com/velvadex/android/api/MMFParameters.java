package com.velvadex.android.api;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters for a URL that is not the app's API, in the order they are added.
 */
public class MMFParameters
{
	private final List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();

	public void addParameter(Pair<String, String> parameter)
	{
		parameters.add(parameter);
	}

	/** "?name=value&..." with each part URL-encoded; "" when there are none. */
	public String toQueryString()
	{
		StringBuilder query = new StringBuilder();
		for (Pair<String, String> parameter : parameters)
		{
			query.append(query.length() == 0 ? '?' : '&')
					.append(Uri.encode(parameter.first)).append('=').append(Uri.encode(parameter.second));
		}
		return query.toString();
	}
}
