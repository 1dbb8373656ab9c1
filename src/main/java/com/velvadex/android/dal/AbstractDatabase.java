/*
 * Subclasses name their file and schema version and open the database in prepare; getContext
 * supplies the context they open it in.
 */
package com.velvadex.android.dal;

import android.content.Context;

import com.velvadex.android.storage.UserInfo;

/**
 * One of the app's SQLite databases, each wrapping its own ormlite helper.
 */
public abstract class AbstractDatabase
{
	protected abstract String getDatabaseFilename();

	protected abstract int getDatabaseVersion();

	/** Opens the database now, creating or upgrading it if needed. */
	public abstract void prepare();

	/** The application context the database files live in. */
	protected Context getContext()
	{
		return UserInfo.getContext();
	}
}
