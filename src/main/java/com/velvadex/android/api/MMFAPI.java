/*
 * Static URL helpers for the request classes that extend it. Each compose method joins a base from
 * getApiEndpoint or getMowebEndpoint, an optional version, a directory, a method and a query from
 * composeParams. The bases are read from MMFApplication on every call, so a changed override
 * applies to the next URL built. The JSON helpers turn a reply into an OutputNode tree that
 * callers search with find.
 */
package com.velvadex.android.api;

import com.velvadex.android.common.MMFApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the URLs of the API and mobile web calls and reads their JSON. The hosts are the ones
 * HiddenSettings may override through MMFApplication.apiEndpoint and mowebEndpoint.
 */
public class MMFAPI
{
	private static final String DEFAULT_API_ENDPOINT = "http://api.fitnessapp.example/";
	private static final String DEFAULT_MOWEB_ENDPOINT = "http://www.fitnessapp.example/mobile";
	/**
	 * Ends in "/", so composeUrl can join the host, version and directory without adding one.
	 */
	private static final String API_VERSION = "3.1/";

	/**
	 * The API host, ending in "/". An override that ends in the version ("http://host/3.1/") is
	 * cut back to the host, as the version is added per call.
	 */
	private static String getApiEndpoint()
	{
		String endpoint = MMFApplication.apiEndpoint;
		if (endpoint == null || endpoint.trim().length() == 0)
		{
			return DEFAULT_API_ENDPOINT;
		}
		endpoint = endpoint.trim().endsWith("/") ? endpoint.trim() : endpoint.trim() + "/";
		return endpoint.endsWith("/" + API_VERSION) ? endpoint.substring(0, endpoint.length() - API_VERSION.length()) : endpoint;
	}

	/** The mobile web base, without a trailing "/". */
	protected static String getMowebEndpoint()
	{
		String endpoint = MMFApplication.mowebEndpoint;
		if (endpoint == null || endpoint.trim().length() == 0)
		{
			return DEFAULT_MOWEB_ENDPOINT;
		}
		endpoint = endpoint.trim();
		return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
	}

	/** An API 3.1 call: composeUrl("users/", "user_summary", params). */
	public static String composeUrl(String dir, String method, Map<String, Object> params) throws UnsupportedEncodingException
	{
		// The "?" is always added, so empty params give a URL ending in "?". Example: host +
		// "3.1/users/user_summary?o=json".
		return getApiEndpoint() + API_VERSION + dir + method + "?" + composeParams(params);
	}

	/** A call of the given version; the query is added only when params is not null. */
	public static String composeUrlByVersion(String version, String dir, Map<String, Object> params, String method) throws UnsupportedEncodingException
	{
		// params come before method in this signature. composeUrl4("users/", "m", null) gives host
		// + "4/users/m", with no "?".
		String url = getApiEndpoint() + version + "/" + dir + method;
		return params == null ? url : url + "?" + composeParams(params);
	}

	public static String composeUrl4(String dir, String method, Map<String, Object> params) throws UnsupportedEncodingException
	{
		return composeUrlByVersion("4", dir, params, method);
	}

	/** A path on the API host outside the versioned API; method may be null. */
	public static String composeUrlNoVersion(String path, String method, Map<String, Object> params) throws UnsupportedEncodingException
	{
		return getApiEndpoint() + path + (method == null ? "" : method) + "?" + composeParams(params);
	}

	/** A page or call of the mobile web site. */
	public static String composeUrlMobile(String method, Map<String, Object> params) throws UnsupportedEncodingException
	{
		return getMowebEndpoint() + "/" + method + "?" + composeParams(params);
	}

	public static String composeUrlMobile(String dir, String method, Map<String, Object> params) throws UnsupportedEncodingException
	{
		return composeUrlMobile(dir + "/" + method, params);
	}

	/** "name=value" pairs, URL-encoded and joined by "&"; null values are left out. */
	public static String composeParams(Map<String, Object> params) throws UnsupportedEncodingException
	{
		StringBuilder query = new StringBuilder();
		if (params != null)
		{
			for (Map.Entry<String, Object> param : params.entrySet())
			{
				if (param.getValue() != null)
				{
					// The order is the map's iteration order, which for a LinkedHashMap is the
					// order of put. Example: {o=json, uid=42, x=null} gives "o=json&uid=42", and
					// URLEncoder turns a space into "+".
					query.append(query.length() == 0 ? "" : "&")
							.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
			}
		}
		return query.toString();
	}

	/** Reads the stream to its end as UTF-8 text. */
	public static String inputStreamToString(InputStream stream) throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The bytes are decoded once at the end, so a UTF-8 character split across two 4096-byte
		// reads still comes out whole. The stream is not closed here.
		for (int read; (read = stream.read(buffer)) != -1; )
		{
			text.write(buffer, 0, read);
		}
		return text.toString("UTF-8");
	}

	/**
	 * The JSON object as a tree of named nodes: each member is a child under its name, each array
	 * element a child under its index.
	 */
	public static OutputNode parseJsonObject(JSONObject object, String name, int depth) throws JSONException
	{
		// The node's value is the whole object as JSON text, so callers can still read a subtree
		// raw.
		OutputNode node = new OutputNode(name, object.toString());
		for (Iterator<String> keys = object.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			node.children.add(parseJsonValue(object.get(key), key, depth + 1));
		}
		return node;
	}

	private static OutputNode parseJsonValue(Object value, String name, int depth) throws JSONException
	{
		if (value instanceof JSONObject)
		{
			return parseJsonObject((JSONObject) value, name, depth);
		}
		// JSON null becomes a null value. Numbers, strings and booleans keep their toString text,
		// and an array keeps its JSON text and also gets one child per element, named "0", "1" and
		// so on.
		OutputNode node = new OutputNode(name, value == JSONObject.NULL ? null : value.toString());
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++)
			{
				node.children.add(parseJsonValue(array.get(i), String.valueOf(i), depth + 1));
			}
		}
		return node;
	}

	/** One value of a parsed JSON reply: its name, its text (JSON for objects and arrays), its children. */
	public static class OutputNode
	{
		private final String name;
		private final String value;
		private final List<OutputNode> children = new ArrayList<OutputNode>();

		OutputNode(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		public List<OutputNode> getChildren()
		{
			return children;
		}

		/** The nearest node below this one with the given name, or null. */
		public OutputNode find(String name)
		{
			// Direct children are checked first. After that, each child's whole subtree is
			// searched in turn, so a match deep under the first child comes before one among the
			// second child's children.
			for (OutputNode child : children)
			{
				if (name.equals(child.name))
				{
					return child;
				}
			}
			for (OutputNode child : children)
			{
				OutputNode found = child.find(name);
				if (found != null)
				{
					return found;
				}
			}
			return null;
		}
	}
}
