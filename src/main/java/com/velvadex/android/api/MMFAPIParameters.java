/*
 * Wraps the query map that the request classes pass to MMFAPI.composeParams; the constructors seed
 * it and put adds to it.
 */
package com.velvadex.android.api;

import com.velvadex.android.storage.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of an API call, in the order they are put. Every set names the reply format
 * ("o") when one is given, and the signed-in user's key ("user_key"), by which the server knows
 * the user.
 */
public class MMFAPIParameters
{
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public MMFAPIParameters()
	{
		this((String) null);
	}

	/**
	 * @param format the reply format, such as "json"; null for none
	 */
	public MMFAPIParameters(String format)
	{
		// "o" is put first, so it heads the query. A null format stays in the map, but
		// composeParams leaves it out.
		put("o", format);
		addUserKey();
	}

	/**
	 * A copy of the given parameters (a MMFAPIParameters, or null for none). The type is Object so
	 * that new MMFAPIParameters(null) names the format constructor.
	 */
	public MMFAPIParameters(Object other)
	{
		if (other instanceof MMFAPIParameters)
		{
			// A copied user_key keeps its place. addUserKey then replaces its value when a user is
			// signed in now; otherwise the copied value stays.
			parameters.putAll(((MMFAPIParameters) other).parameters);
		}
		addUserKey();
	}

	private void addUserKey()
	{
		if (UserInfo.getIsLoggedIn() && UserInfo.getUserKey() != null)
		{
			put("user_key", UserInfo.getUserKey());
		}
	}

	/** Sets a parameter; a null value is left out of the call. */
	public void put(String name, Object value)
	{
		parameters.put(name, value);
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
