package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.util.SparseArray;

import com.velvadex.android.dal.Retriever;

/**
 * Database Retriever class for WorkoutActivity
 */
class WorkoutActivityRetriever extends Retriever<Integer, WorkoutActivity, WorkoutManager.WorkoutActivityCallback>
{

	// Shared cache stored in static
	private static SparseArray<WorkoutActivity> workoutActivityCache = new SparseArray<WorkoutActivity>();
	
	/**
	 * The cache is static, so it is shared by all retrievers for the life of the process.
	 */
	protected static void addWorkoutActivityToCache(int activityId,
			WorkoutActivity wa) {
		workoutActivityCache.put(activityId, wa);
	}

	protected static WorkoutActivity getWorkoutActivityFromCache(int activityIdString) {
		return workoutActivityCache.get(activityIdString, null);
	}

	private Context appContext;
	private WorkoutActivityDatabase database;

	public WorkoutActivityRetriever(Context c) {
		appContext = c.getApplicationContext();
		database = WorkoutActivityDatabase.getInstance();
	}

	@Override
	protected WorkoutActivity retrieveData(Integer activityIdString) {
		WorkoutActivity result;

		// A null id returns null without touching the cache or the database.
		if (activityIdString == null) {
			result = null;
		} else {
			result = getWorkoutActivityFromCache(activityIdString);

			if (result == null) {
				result = database.getWorkoutActivity(activityIdString);

				if (result == null) {
					// id missing from local workout activity db, try the
					// placeholder id formed by prefixing "999".
					int requestedActivityTypeIdPlaceHolder = Integer.parseInt("999"+activityIdString);
					result = database.getWorkoutActivity(requestedActivityTypeIdPlaceHolder);
				}

				if (result != null) {
					// Stored under the requested id even when found through the placeholder, so
					// the next lookup skips both queries. Misses are not cached and query again.
					addWorkoutActivityToCache(activityIdString, result);
				}
			}
		}

		return result;
	}

}
