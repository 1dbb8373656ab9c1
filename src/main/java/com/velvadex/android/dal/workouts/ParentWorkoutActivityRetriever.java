/*
 * Looks up a workout activity by id and returns the activity that its parent id points to, or null
 * when no id is given or the parent id is not positive. Both lookups go through one
 * WorkoutActivityRetriever.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.dal.Retriever;

class ParentWorkoutActivityRetriever extends Retriever<Integer, WorkoutActivity, WorkoutManager.WorkoutActivityCallback>
{
	private WorkoutActivityRetriever workoutActivityRetriever;

	public ParentWorkoutActivityRetriever(Context context)
	{
		workoutActivityRetriever = new WorkoutActivityRetriever(context);
	}

	@Override
	protected WorkoutActivity retrieveData(Integer activityId)
	{
		if(activityId == null)
			return null;

		WorkoutActivity activity = workoutActivityRetriever.retrieveData(activityId);
		// A parent id of 0 or below counts as no parent, so the method returns null.
		if(activity.parentActivityTypeId != null && activity.parentActivityTypeId > 0)
		{
			return workoutActivityRetriever.retrieveData(activity.parentActivityTypeId);
		}

		return null;
	}
}
