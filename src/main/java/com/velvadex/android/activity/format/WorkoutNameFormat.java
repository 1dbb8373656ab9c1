/*
 * Follows the past-tense verb with the first one available of route name, positive distance and
 * time taken, and falls back to the verb alone. getWorkoutActivity resolves the activity by id
 * through WorkoutManager and is shared with RouteNameFormat. A missing id or activity gives the
 * generic didWorkout verb.
 */
package com.velvadex.android.activity.format;

import com.velvadex.android.R;
import com.ua.sdk.workout.Workout;
import com.ua.sdk.activitytype.ActivityType;
import com.velvadex.android.dal.workouts.pending.WorkoutConverter;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

/**
 * The name of a finished workout: the activity's verb in the past tense with the route name, or
 * with the distance (or the time) when the route has no name, for example "Ran River Loop" or
 * "Ran 5.00 km".
 */
public class WorkoutNameFormat {

	@Inject
	public WorkoutNameFormat() {
	}

	public String getNamePastTense(WorkoutInfo workoutInfo) {
		WorkoutActivity activity = getWorkoutActivity(workoutInfo);
		String verb = activity != null && activity.getVerbPast() != null ? activity.getVerbPast()
				: UserInfo.getContext().getString(R.string.didWorkout);
		Double meters = workoutInfo.getDistanceMeters();
		// Order matters, because a named route wins even when the distance is known. For example,
		// no route, 0 m and 1800 s gives the verb followed by the time from Utils.secs2hhmmss.
		if (!Utils.isEmpty(workoutInfo.getRouteName())) {
			return verb + " " + workoutInfo.getRouteName();
		} else if (meters != null && meters > 0) {
			return verb + " " + new DistanceFormat().format(meters.floatValue());
		} else if (workoutInfo.getTimeTaken() != null) {
			return verb + " " + Utils.secs2hhmmss(workoutInfo.getTimeTaken());
		}
		return verb;
	}

	/**
	 * Package-private so RouteNameFormat uses the same lookup; a null id skips the lookup and
	 * yields null.
	 */
	static WorkoutActivity getWorkoutActivity(WorkoutInfo workoutInfo) {
		Integer id = workoutInfo.getActivityTypeId();
		return id == null ? null : new WorkoutManager(UserInfo.getContext()).getWorkoutActivityBlocking(id);
	}

	public String getNamePastTense(Workout workout) {
		// Converts the SDK workout to a WorkoutInfo first, so both overloads name it the same way.
		return getNamePastTense(new WorkoutConverter(UserInfo.getContext()).fromUaSdkWorkout(workout));
	}

	public String getNamePastTense(WorkoutInfo workoutInfo, ActivityType activityType) {
		return getNamePastTense(workoutInfo);
	}
}
