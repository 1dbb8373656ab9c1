package com.velvadex.android.dal;

import com.google.gson.Gson;

/**
 * The Gson that reads and writes the app's JSON, shared by all (Gson is thread-safe).
 */
public class GsonFactory
{
	private static final Gson instance = new Gson();

	public static Gson getInstance()
	{
		return instance;
	}
}
