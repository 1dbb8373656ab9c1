package com.velvadex.android.dal.settings.ads;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.AbstractDao;
import com.velvadex.android.dal.settings.SettingsDatabase;
import com.velvadex.android.event.DataEventBus;

import java.sql.SQLException;

/**
 * Dao for the RecordAudioAd database table.
 *
 */
public class RecordAudioAdDao extends AbstractDao
{
	private RuntimeExceptionDao<RecordAudioAd, Long> recordAudioAdBaseDao;
	private DataEventBus eventBus;

	/**
	 * Constructor.
	 */
	public RecordAudioAdDao()
	{
		// Both singletons are fetched at construction, so the settings database must be available
		// before this DAO is created.
		recordAudioAdBaseDao = SettingsDatabase.getInstance().getDao(RecordAudioAd.class);
		eventBus =  DataEventBus.getInstance();
	}
	
	/**
	 * Gets the ad for a given local id.
	 * @param localId The local id.
	 * @return The RecordAudioAd object or null if not found.
	 */
	public RecordAudioAd getRecordAudioAdForLocalId(Long localId)
	{
		try 
		{
			PreparedQuery<RecordAudioAd> query = recordAudioAdBaseDao
					.queryBuilder()
					.where().eq("localId", localId)
					.prepare();

			return recordAudioAdBaseDao.queryForFirst(query);
		} 
		catch (SQLException e) 
		{
			// The checked exception from building the query is rethrown unchecked, like the
			// failures of the other RuntimeExceptionDao calls.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Refreshes the state of the value. 
	 */
	public void refresh(RecordAudioAd recordAudioAd)
	{
		recordAudioAdBaseDao.refresh(recordAudioAd);
	}

	/**
	 * Write the recordAudioAd to the database. 
	 * @param recordAudioAd RecordAudioAd object.
	 */
	public void save(RecordAudioAd recordAudioAd)
	{
		// The dates are set before the write so they are stored in the same row. createOrUpdate
		// inserts or updates by the record's id.
		updateCreateAndUpdateDate(recordAudioAd);
		recordAudioAdBaseDao.createOrUpdate(recordAudioAd);
	}

	/**
	 * Deletes the recordAudioAd from the database. 
	 * @param recordAudioAd RecordAudioAd object.
	 */
	public void delete(RecordAudioAd recordAudioAd)
	{
		recordAudioAdBaseDao.delete(recordAudioAd);
	}
	
	/**
	 * On upgrade of data base modifies database.
	 */
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) 
	{
		MmfLogger.info("RecordAudioAdDao onUpgrade  " + oldVersion + "->" + newVersion);	
		// Only an upgrade from version 0 creates the table. Any later schema change needs its own
		// version branch here.
		if (oldVersion < 1)
		{
			// initial database initialization
			try 
			{
				// The column list must match RecordAudioAd's persisted fields. A failure throws
				// and aborts the upgrade.
				recordAudioAdBaseDao.executeRawNoArgs("CREATE TABLE `recordAudioAd` (`localId` BIGINT , `adId` INTEGER , `adTitle` VARCHAR , `audioAdSuccess` SMALLINT , `companionAdSuccess` SMALLINT , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `createDate` BIGINT , `updateDate` BIGINT ) ");
			} 			
			catch (Exception ex)
			{
				throw new RuntimeException("RecordAudioAdDao onUpgrade failed", ex);
			}

		}
	}
	
}
