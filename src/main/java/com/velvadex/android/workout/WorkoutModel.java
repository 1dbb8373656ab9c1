package com.velvadex.android.workout;

import com.ua.sdk.activitytype.ActivityType;
import com.ua.sdk.workout.Workout;

/**
 * A loaded workout and its activity type, as the workout loading events carry them.
 */
public class WorkoutModel {

	private final Workout workout;
	private final ActivityType activityType;

	public WorkoutModel(Workout workout, ActivityType activityType) {
		this.workout = workout;
		this.activityType = activityType;
	}

	public Workout getWorkout() {
		return workout;
	}

	public ActivityType getActivityType() {
		return activityType;
	}
}
