/*
 * Keeps one shared SQLite database opened through an OrmLite helper; creating it runs the same
 * path as an upgrade from version 0. prepare forces the file to be opened and its tables made.
 * getDao hands out daos whose errors come out as runtime exceptions.
 */
package com.velvadex.android.dal.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.android.R;
import com.velvadex.android.dal.AbstractDatabase;
import com.velvadex.android.dal.user.UserDao;

/**
 * The user's settings and cached account data (dal.user.UserDao's tables). Each dao creates and
 * upgrades its own tables in its onUpgrade, which this database runs.
 */
public class SettingsDatabase extends AbstractDatabase
{
	private static final String DATABASE_NAME = "settings.db";
	private static final int DATABASE_VERSION = 1;

	private static SettingsDatabase instance;

	/** The shared instance; made again when the application context has changed. */
	public static synchronized SettingsDatabase getInstance()
	{
		if (instance == null || instance.context != instance.getContext())
		{
			instance = new SettingsDatabase();
		}
		return instance;
	}

	/**
	 * Set before the helper, which needs it, so the order of these two fields matters. It is also
	 * the value getInstance compares with getContext to decide whether to rebuild.
	 */
	private final Context context = getContext();
	/**
	 * Called while the fields are set up, so getDatabaseFilename and getDatabaseVersion must not
	 * depend on subclass fields.
	 */
	private final SettingsDatabaseHelper helper = new SettingsDatabaseHelper(context, getDatabaseFilename(), getDatabaseVersion());

	protected SettingsDatabase()
	{
	}

	@Override
	protected String getDatabaseFilename()
	{
		return DATABASE_NAME;
	}

	@Override
	protected int getDatabaseVersion()
	{
		return DATABASE_VERSION;
	}

	@Override
	public void prepare()
	{
		// Opening for writing makes the helper run onCreate, or onUpgrade when the file's version
		// is below 1.
		helper.getWritableDatabase();
	}

	public <T> RuntimeExceptionDao<T, Long> getDao(Class<T> entityClass)
	{
		return helper.getRuntimeExceptionDao(entityClass);
	}

	protected static class SettingsDatabaseHelper extends OrmLiteSqliteOpenHelper
	{
		public SettingsDatabaseHelper(Context context, String databaseName, int databaseVersion)
		{
			super(context, databaseName, null, databaseVersion, R.raw.ormlite_config);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
		{
			// A new file is treated as an upgrade from version 0 to 1, so UserDao creates its
			// tables in one place.
			onUpgrade(database, connectionSource, 0, DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
		{
			new UserDao().onUpgrade(database, connectionSource, oldVersion, newVersion);
		}
	}
}
