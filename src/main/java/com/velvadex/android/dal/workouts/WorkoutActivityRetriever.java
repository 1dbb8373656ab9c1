/*
 * Looks up one activity type by id for WorkoutManager's callback. It checks a static cache first,
 * then the activity database, and then a placeholder id. Results that are found are cached under
 * the id that was asked for.
 */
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
	
	protected static void addWorkoutActivityToCache(int activityId,
			WorkoutActivity workoutActivity) {
		workoutActivityCache.put(activityId, workoutActivity);
	}

	protected static WorkoutActivity getWorkoutActivityFromCache(int activityId) {
		return workoutActivityCache.get(activityId, null);
	}

	private Context appContext;
	private WorkoutActivityDatabase database;

	public WorkoutActivityRetriever(Context c) {
		appContext = c.getApplicationContext();
		database = WorkoutActivityDatabase.getInstance();
	}

	@Override
	protected WorkoutActivity retrieveData(Integer activityId) {
		WorkoutActivity result;

		if (activityId == null) {
			result = null;
		} else {
			result = getWorkoutActivityFromCache(activityId);

			if (result == null) {
				result = database.getWorkoutActivity(activityId);

				if (result == null) {
					// id missing from local workout activity db, try the
					// placeholder id formed by prefixing "999".
					int requestedActivityTypeIdPlaceHolder = Integer.parseInt("999"+activityId);
					// For example, id 42 becomes 99942. An id of seven or more digits goes past
					// the int range and makes parseInt throw NumberFormatException.
					result = database.getWorkoutActivity(requestedActivityTypeIdPlaceHolder);
				}

				if (result != null) {
					// A hit on the placeholder is stored under the original id, while misses are
					// not cached, so each miss queries the database again.
					addWorkoutActivityToCache(activityId, result);
				}
			}
		}

		return result;
	}

}
