/*
 * Gives read access to the bundled activity-type database through a single shared instance and an
 * ORMLite open helper. The tables are never migrated in place: on create or on any upgrade, the
 * helper drops workoutActivityTypes and metsspeedtable and then calls SqliteDbDeploy with
 * workoutActivity.zip. The query methods log any SQLException and return null, so callers must
 * handle null as well as an empty result.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.android.R;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.AbstractDatabase;
import com.velvadex.android.dal.SqliteDbDeploy;

import java.sql.SQLException;
import java.util.List;

/**
 * Read-only Workout Activity data
 *
 */
public class WorkoutActivityDatabase extends AbstractDatabase 
{
	private static final String DATABASE_NAME = "workoutActivity.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which replaces the bundled tables
	 * completely.
	 */
	private static final int DATABASE_VERSION = 2;

	private static WorkoutActivityDatabase instance;
	/**
	 * Creates the instance on the first call, and later calls share it, along with its helper and
	 * DAO caches.
	 */
	public static WorkoutActivityDatabase getInstance()
	{	
		if( instance == null )
		{
			instance = new WorkoutActivityDatabase();
		}
		return instance;
	}
	
	/**
	 * Replaces the shared instance. Passing null makes the next getInstance build a new one.
	 */
	public static void testSetInstance( WorkoutActivityDatabase testInstance )
	{
		instance = testInstance;
	}
	
	/**
	 * Built while the object is constructed. The two overrides below return only constants, so
	 * they give the right file name and version at that point.
	 */
	private WorkoutActivityDatabaseHelper helper 
		= new WorkoutActivityDatabaseHelper(
			getContext(), 
			getDatabaseFilename(), 
			getDatabaseVersion());


	protected WorkoutActivityDatabase()
	{
	}
	
	@Override
	protected String getDatabaseFilename() {
		return DATABASE_NAME;
	}

	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
	
//  GENERIC DATABASE METHODS
	
	@Override
	public void prepare() {
		//Force database upgrade data if needed
		helper.getWritableDatabase();
	}
	
//	SPECIALIZED DATABASE METHODS 
	
	public List<WorkoutActivity> getAllWorkoutActivities()
	{
		// Returns every activity type sorted by name in ascending order, or null after logging an
		// SQLException.
		List<WorkoutActivity> result = null;

		try 
		{
			Dao<WorkoutActivity, Integer> dao = helper.getWorkoutActivityDao();
			QueryBuilder<WorkoutActivity, Integer> builder = dao.queryBuilder();
			// "activityname" is the same column as COLUMN_ACTIVITY_NAME.
			PreparedQuery<WorkoutActivity> preparedQuery = builder.orderBy("activityname", true).prepare();

			result = dao.query(preparedQuery);
		} 
		catch( SQLException e ) 
		{
			MmfLogger.error("",  e);
		}

		return result;
	}
	
	public WorkoutActivity getWorkoutActivity(Integer id)
	{
		WorkoutActivity result = null;

		try {
			Dao<WorkoutActivity, Integer> dao = helper.getWorkoutActivityDao();
			// queryForId gives null when no row matches, and WorkoutActivityRetriever relies on
			// that to try its placeholder id.
			result = dao.queryForId(id);
		} catch( SQLException e ) {
			MmfLogger.error("",  e);
		}
		
		return result;
	}
	
	public List<MetsSpeedInfo> getMetsSpeedInfoByWorkoutActivityTypeId(Integer workoutActivityTypeId) {
		// Returns the rows whose activityid equals the given type id, in ascending speed order, or
		// null after logging a failure.
		List<MetsSpeedInfo> result = null;
		
		try {
			Dao<MetsSpeedInfo, Integer> dao = helper.getMetsSpeedInfoDao();
			QueryBuilder<MetsSpeedInfo, Integer> query = dao.queryBuilder();
			query.where().eq("activityid", workoutActivityTypeId);
			query.orderBy("speed", true);
			result = query.query();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	
		return result;
	}
	
	
	//	INTERNAL CLASSES
	
	protected static class WorkoutActivityDatabaseHelper extends OrmLiteSqliteOpenHelper
	{
		private Context context;
		
		public WorkoutActivityDatabaseHelper(Context context, String databaseName, int databaseVersion)
		{
			// R.raw.ormlite_config supplies the table configuration to ORMLite.
			super(context, databaseName, null, databaseVersion, R.raw.ormlite_config);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	//The bundled database is deployed by upgrading from version 0.
			onUpgrade(database, connectionSource, 0, DATABASE_VERSION);		
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			MmfLogger.info("WorkoutActivity onUpgrade  " + oldVersion + "->" + newVersion);

			// A failure is logged and thrown on, so the helper's transaction rolls the drops back
			// and the version stays: the next open deploys again.
			try {

			//To upgrade we drop the tables and deploy the bundled database again

				// Drop tables and import DB
				db.execSQL( "DROP TABLE IF EXISTS `" + WorkoutActivity.TABLE_WORKOUT_ACTIVITIES + "` " );
				db.execSQL( "DROP TABLE IF EXISTS `metsspeedtable` " );
				
				SqliteDbDeploy.deploy(db, context, "workoutActivity.zip");
				
			} catch (Exception e) {
				MmfLogger.error("WorkoutActivityType onUpgrade failed.", e);				
				// The exception is wrapped in the unchecked android SQLException because onUpgrade
				// cannot declare checked exceptions.
				throw new android.database.SQLException("WorkoutActivityType onUpgrade failed.", e);
			}			

		}
		
		protected Dao<WorkoutActivity, Integer> getWorkoutActivityDao() throws SQLException
		{
			// Adds an LRU object cache of 100 entries the first time the DAO is used. After that,
			// queries can hand back the same cached instance for an id, so a change made to a
			// returned object is seen by later callers.
			Dao<WorkoutActivity, Integer> dao = getDao(WorkoutActivity.class);
	
			if (dao.getObjectCache() == null) {
				dao.setObjectCache(new LruObjectCache(100));
			}
			
			return dao;
		}
		
		protected Dao<MetsSpeedInfo, Integer> getMetsSpeedInfoDao() throws SQLException
		{
			Dao<MetsSpeedInfo, Integer> dao = getDao(MetsSpeedInfo.class);
	
			if (dao.getObjectCache() == null) {
				dao.setObjectCache(new LruObjectCache(100));
			}
			
			return dao;
		}
	}

}
