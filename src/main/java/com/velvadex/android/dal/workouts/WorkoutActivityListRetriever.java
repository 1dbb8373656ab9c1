/*
 * Fetches a list of activity types for WorkoutManager's list callback. It reads the recently used
 * types from WorkoutDatabase when asked for recent ones, and the full catalogue from
 * WorkoutActivityDatabase otherwise.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.dal.Retriever;

import java.util.List;

/**
 * Database retriever class for WorkoutActivity List
 */
class WorkoutActivityListRetriever extends Retriever<Boolean, List<WorkoutActivity>, WorkoutManager.WorkoutActivityListCallback> {

	private Context appContext;
	private WorkoutDatabase workoutDatabase;
	private WorkoutActivityDatabase workoutActivityDatabase;

	public WorkoutActivityListRetriever( Context c ) {
		appContext = c.getApplicationContext();
		workoutDatabase = WorkoutDatabase.getInstance( appContext );
		workoutActivityDatabase = WorkoutActivityDatabase.getInstance();
	}
	
	@Override
	protected List<WorkoutActivity> retrieveData(Boolean recentActivities) {
		List<WorkoutActivity> result;
	
		// A null or false flag both fall through to the full, name-sorted catalogue.
		if( recentActivities != null && recentActivities == true ) {
			result = workoutDatabase.getAllRecentWorkoutActivities();
		} else {
			result = workoutActivityDatabase.getAllWorkoutActivities();
		}
		
		return result;
	}

}
