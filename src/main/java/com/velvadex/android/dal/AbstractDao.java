/*
 * Base for data-access objects. Subclasses stamp entities before writing them and define how their
 * tables are created or migrated between database versions.
 */
package com.velvadex.android.dal;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.util.Date;

/**
 * The access to one entity's tables in a database; the database runs each dao's onUpgrade when it
 * is created or upgraded.
 */
public abstract class AbstractDao
{
	/** Stamps the entity as written now, and as created now if it is new. */
	protected void updateCreateAndUpdateDate(AbstractEntity entity)
	{
		// One Date serves both stamps, so a new entity's two dates are equal.
		Date now = new Date();
		// Only the first write sets createDate; later writes keep it and move only updateDate.
		if (entity.createDate == null)
		{
			entity.createDate = now;
		}
		entity.updateDate = now;
	}

	public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);
}
