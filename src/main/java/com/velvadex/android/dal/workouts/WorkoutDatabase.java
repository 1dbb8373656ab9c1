/*
 * One OrmLite helper over workout.db holds four tables: workout info, pending saves that point at
 * a workout info row, time series samples keyed by local id, and recent activity types. A single
 * instance is kept per application context. When init sees another context, it closes the old
 * helper and builds a new instance. Most methods log a SQLException and return 0, null or an empty
 * result instead of throwing; getWorkoutInfoCount and getWorkoutInfoList throw. Deleting a workout
 * info removes neither its pending save nor its time series; each has its own delete.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.android.R;
import com.velvadex.android.common.MmfLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The handset's workouts: workout info, the pending saves that still have to reach the server,
 * the time series of each recording (keyed by its local id) and the recently used activity types.
 */
public class WorkoutDatabase {

	protected static final String DATABASE_NAME = "workout.db";
	private static final int DATABASE_VERSION = 1;

	private static WorkoutDatabase instance;

	/**
	 * Initialize the workout database of the application the context belongs to. Later calls for
	 * the same application keep the instance; another application (a new test) gets its own.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		// The contexts are compared by identity, so calls from the same application keep the open
		// helper.
		if (instance == null || instance.appContext != appContext) {
			if (instance != null) {
				// The old helper is closed before the new instance replaces it, which releases its
				// open database.
				instance.helper.close();
			}
			instance = new WorkoutDatabase(appContext);
		}
	}

	/**
	 * @return the workout database, or null until init has been called
	 */
	public static WorkoutDatabase getInstance() {
		return instance;
	}

	/**
	 * Calls init every time, so any context works here and the instance is made on first use.
	 */
	public static WorkoutDatabase getInstance(Context context) {
		init(context);
		return instance;
	}

	private final Context appContext;
	private final WorkoutDatabaseHelper helper;

	private WorkoutDatabase(Context appContext) {
		this.appContext = appContext;
		helper = new WorkoutDatabaseHelper(appContext);
	}

	// WORKOUT INFO

	/**
	 * Adds the workout info, or updates it if it is stored already.
	 * @return the number of rows changed, 0 when it failed
	 */
	public int saveWorkoutInfo(WorkoutInfo workoutInfo) {
		int result = 0;
		try {
			// createOrUpdate matches on the entity's id: a row is created when none exists,
			// otherwise it is updated.
			result = helper.workoutInfoDao().createOrUpdate(workoutInfo).getNumLinesChanged();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	public void updateWorkoutInfo(WorkoutInfo workoutInfo) {
		try {
			// Unlike saveWorkoutInfo, this creates no row when none exists, and a failure shows
			// only in the log.
			helper.workoutInfoDao().update(workoutInfo);
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	/**
	 * Stores the workouts the server listed, leaving out those stored already.
	 */
	public void addWorkoutInfo(List<WorkoutInfo> workouts) {
		try {
			for (WorkoutInfo workoutInfo : workouts) {
				// One query per workout checks the server workout id. A workout listed twice is
				// created once, since the first copy is stored before the second is checked. An
				// error stops the loop, and the rows stored before it stay.
				if (getWorkoutInfoByWorkoutId(workoutInfo.getWorkoutId()) == null) {
					helper.workoutInfoDao().create(workoutInfo);
				}
			}
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	public WorkoutInfo getWorkoutInfoByWorkoutId(Long workoutId) {
		WorkoutInfo result = null;
		try {
			// Returns the first match, or null when nothing matches or the query fails.
			result = helper.workoutInfoDao().queryBuilder().where().eq(WorkoutInfo.COLUMN_WORKOUT_ID, workoutId).queryForFirst();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	public int getWorkoutInfoCount() throws SQLException {
		return (int) helper.workoutInfoDao().countOf();
	}

	/**
	 * A page of the user's workouts, newest first. Workouts recorded here and not yet sent carry no
	 * user id and are listed too.
	 */
	public List<WorkoutInfo> getWorkoutInfoList(Long userId, int offset, int limit) throws SQLException {
		QueryBuilder<WorkoutInfo, Long> builder = helper.workoutInfoDao().queryBuilder();
		Where<WorkoutInfo, Long> where = builder.where();
		where.or(where.eq(WorkoutInfo.COLUMN_USER_ID, userId), where.isNull(WorkoutInfo.COLUMN_USER_ID));
		// Sorted by date, then by start time for workouts on the same date, both descending.
		builder.orderBy(WorkoutInfo.COLUMN_DATE, false).orderBy(WorkoutInfo.COLUMN_START_TIME, false);
		// For example, offset 20 with limit 10 returns the 21st to the 30th workout in this order.
		return builder.offset((long) offset).limit((long) limit).query();
	}

	public void deleteWorkoutInfo(WorkoutInfo workoutInfo) {
		try {
			helper.workoutInfoDao().delete(workoutInfo);
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	public void deleteWorkoutInfoByLocalId(Long localId) {
		try {
			DeleteBuilder<WorkoutInfo, Long> builder = helper.workoutInfoDao().deleteBuilder();
			// Every row with this local id is removed; its time series stays until
			// deleteTimeSeries is called.
			builder.where().eq(WorkoutInfo.COLUMN_LOCAL_ID, localId);
			builder.delete();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	/**
	 * Deletes the local copies of workouts the server has, except those a pending save still needs.
	 */
	public void deleteAllWorkoutInfoIsServerSaved() {
		try {
			QueryBuilder<PendingSave, Long> pending = helper.pendingSaveDao().queryBuilder();
			pending.selectColumns(PendingSave.COLUMN_WORKOUT_INFO_ID);
			DeleteBuilder<WorkoutInfo, Long> builder = helper.workoutInfoDao().deleteBuilder();
			// A workout id marks a copy the server has. The subquery selects the workout info ids
			// of all pending saves, and those rows are kept. For example, a row with workout id 5
			// and no pending save is deleted, while a row with no workout id always stays.
			builder.where().isNotNull(WorkoutInfo.COLUMN_WORKOUT_ID).and().notIn(WorkoutInfo.COLUMN_ID, pending);
			builder.delete();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	// PENDING SAVES

	/**
	 * @return the number of rows changed, 0 when it failed
	 */
	public int savePendingSave(PendingSave pendingSave) {
		int result = 0;
		try {
			// createOrUpdate keys on the entity's id, so saving the same pending save twice
			// updates one row.
			result = helper.pendingSaveDao().createOrUpdate(pendingSave).getNumLinesChanged();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	public int deletePendingSave(PendingSave pendingSave) {
		int result = 0;
		try {
			// Removes only the pending save row, and its workout info stays. Returns the number of
			// rows deleted, or 0 on failure.
			result = helper.pendingSaveDao().delete(pendingSave);
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	public PendingSave getPendingSaveByWorkoutInfo(WorkoutInfo workoutInfo) {
		PendingSave result = null;
		try {
			// Matches on the workout info's getId(). Returns null when no pending save refers to
			// it or the query fails.
			result = helper.pendingSaveDao().queryBuilder().where().eq(PendingSave.COLUMN_WORKOUT_INFO_ID, workoutInfo.getId()).queryForFirst();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	/**
	 * Every pending save, oldest first, each with its workout info read in full.
	 */
	public List<PendingSave> getPendingSaves() {
		List<PendingSave> result = new ArrayList<PendingSave>();
		try {
			result = helper.pendingSaveDao().queryForAll();
			for (PendingSave pendingSave : result) {
				// refresh reloads each save's workout info object from its row. If a refresh
				// fails, the list read so far is returned with some entries not refreshed.
				helper.workoutInfoDao().refresh(pendingSave.getWorkoutInfo());
			}
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	public long getPendingSaveCount() {
		long result = 0;
		try {
			result = helper.pendingSaveDao().countOf();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	// TIME SERIES

	public void addTimeSeries(TimeSeries point) {
		try {
			helper.timeSeriesDao().create(point);
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	/**
	 * The recording's samples, in order of time offset.
	 */
	public List<TimeSeries> getTimeSeries(Long localId) {
		List<TimeSeries> result = null;
		try {
			// Ascending time offset. Returns null, not an empty list, when the query fails.
			result = helper.timeSeriesDao().queryBuilder().orderBy(TimeSeries.COLUMN_TIME_OFFSET, true)
					.where().eq(TimeSeries.COLUMN_LOCAL_ID, localId).query();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	/**
	 * The recording's samples that have a position, in time order: the points of its route.
	 */
	public List<TimeSeries> getRoute(Long localId) {
		List<TimeSeries> result = null;
		try {
			// Ordered by timestamp, not time offset, and samples missing either latitude or
			// longitude are left out. Returns null when the query fails.
			result = helper.timeSeriesDao().queryBuilder().orderBy(TimeSeries.COLUMN_TIMESTAMP, true)
					.where().eq(TimeSeries.COLUMN_LOCAL_ID, localId)
					.and().isNotNull(TimeSeries.COLUMN_LATITUDE)
					.and().isNotNull(TimeSeries.COLUMN_LONGITUDE).query();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	public void deleteTimeSeries(Long localId) {
		try {
			DeleteBuilder<TimeSeries, Integer> builder = helper.timeSeriesDao().deleteBuilder();
			builder.where().eq(TimeSeries.COLUMN_LOCAL_ID, localId);
			builder.delete();
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	// RECENT ACTIVITIES

	public void addRecentActivity(Integer activityId, long timeMs) {
		try {
			// The activity id is the primary key, so each type keeps one row, and a repeat use
			// only replaces its lastUsed time.
			helper.recentActivityDao().createOrUpdate(new RecentActivity(activityId, timeMs));
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
	}

	/**
	 * The activity types used here, most recent first.
	 */
	public List<WorkoutActivity> getAllRecentWorkoutActivities() {
		List<WorkoutActivity> result = new ArrayList<WorkoutActivity>();
		try {
			// Newest lastUsed first. An id that WorkoutActivityDatabase does not know is skipped,
			// so the result can be shorter than the table.
			for (RecentActivity recent : helper.recentActivityDao().queryBuilder().orderBy(RecentActivity.COLUMN_LAST_USED, false).query()) {
				WorkoutActivity activity = WorkoutActivityDatabase.getInstance().getWorkoutActivity(recent.activityId);
				if (activity != null) {
					result.add(activity);
				}
			}
		} catch (SQLException e) {
			MmfLogger.error("", e);
		}
		return result;
	}

	// INTERNAL CLASSES

	@DatabaseTable(tableName = "recentActivities")
	protected static class RecentActivity {
		private static final String COLUMN_LAST_USED = "lastUsed";

		@DatabaseField(id = true)
		private Integer activityId;

		@DatabaseField(columnName = COLUMN_LAST_USED)
		private Long lastUsed;

		/**
		 * OrmLite builds rows through this no-argument constructor when reading.
		 */
		RecentActivity() {
		}

		RecentActivity(Integer activityId, long lastUsed) {
			this.activityId = activityId;
			this.lastUsed = lastUsed;
		}
	}

	protected static class WorkoutDatabaseHelper extends OrmLiteSqliteOpenHelper {

		public WorkoutDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
			// A failure stops the remaining tables from being created, and it is only logged.
			try {
				TableUtils.createTable(connectionSource, WorkoutInfo.class);
				TableUtils.createTable(connectionSource, PendingSave.class);
				TableUtils.createTable(connectionSource, TimeSeries.class);
				TableUtils.createTable(connectionSource, RecentActivity.class);
			} catch (SQLException e) {
				MmfLogger.error("", e);
			}
		}

		/**
		 * With DATABASE_VERSION at 1 there is no older schema, so nothing runs here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		}

		/**
		 * getDao returns OrmLite's cached dao for the class, so calling these for each operation
		 * does not build a new dao each time.
		 */
		Dao<WorkoutInfo, Long> workoutInfoDao() throws SQLException {
			return getDao(WorkoutInfo.class);
		}

		Dao<PendingSave, Long> pendingSaveDao() throws SQLException {
			return getDao(PendingSave.class);
		}

		Dao<TimeSeries, Integer> timeSeriesDao() throws SQLException {
			return getDao(TimeSeries.class);
		}

		Dao<RecentActivity, Integer> recentActivityDao() throws SQLException {
			return getDao(RecentActivity.class);
		}
	}
}
