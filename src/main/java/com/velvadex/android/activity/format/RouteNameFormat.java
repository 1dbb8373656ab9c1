/*
 * Takes the verb from the workout's activity, falling back to a generic doingWorkout string when
 * the activity or its present verb is missing. The formatted distance is added only when it is
 * positive. The Workout overload converts the SDK workout first and sets the given activity type
 * on the result.
 */
package com.velvadex.android.activity.format;

import com.velvadex.android.R;
import com.ua.sdk.workout.Workout;
import com.ua.sdk.activitytype.ActivityType;
import com.velvadex.android.dal.workouts.pending.WorkoutConverter;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

/**
 * The default name of a workout's route: the activity's verb in the present tense and the
 * distance, for example "Running 5.00 km".
 */
public class RouteNameFormat {

	@Inject
	public RouteNameFormat() {
	}

	public String getNamePresentTense(WorkoutInfo workoutInfo) {
		WorkoutActivity activity = WorkoutNameFormat.getWorkoutActivity(workoutInfo);
		String verb = activity != null && activity.getVerbPresent() != null ? activity.getVerbPresent()
				: UserInfo.getContext().getString(R.string.doingWorkout);
		Double meters = workoutInfo.getDistanceMeters();
		// A null, zero or negative distance leaves the verb alone, for example "Running".
		return meters == null || meters <= 0 ? verb : verb + " " + new DistanceFormat().format(meters.floatValue());
	}

	/** The default name of the workout as the activity type now stands. */
	public String getNamePresentTense(Workout workout, ActivityType activityType) {
		WorkoutInfo workoutInfo = new WorkoutConverter(UserInfo.getContext()).fromUaSdkWorkout(workout);
		// The type's id must parse as an integer, or this throws NumberFormatException.
		workoutInfo.setActivityTypeId(Integer.parseInt(activityType.getId()));
		return getNamePresentTense(workoutInfo);
	}

	public String getNamePresentTense(WorkoutInfo workoutInfo, ActivityType activityType) {
		return getNamePresentTense(workoutInfo);
	}
}
