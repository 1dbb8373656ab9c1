/*
 * Picks speed or pace from the WorkoutActivity: only cycling activities get speed, and a null
 * activity gets pace. The ActivityType overloads first look the activity up by its numeric id
 * through WorkoutManager, then share format and the label logic. Value and label therefore always
 * agree on the mode and the units.
 */
package com.velvadex.android.activity.format;

import android.content.Context;

import com.velvadex.android.R;
import com.velvadex.android.common.Utils;
import com.ua.sdk.activitytype.ActivityType;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.storage.UserInfo;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Shows how fast a workout went: speed for cycling, pace (minutes per mile or kilometer) for
 * everything else, in the user's units.
 */
public class PaceSpeedFormat {

	@Inject
	public PaceSpeedFormat() {
	}

	/**
	 * @param secondsPerMeter how long one meter took
	 */
	public String format(double secondsPerMeter, WorkoutActivity workoutActivity) {
		boolean english = UserInfo.isEnglishUnits();
		if (isSpeed(workoutActivity)) {
			// A zero or negative input shows a speed of 0.0 instead of dividing by zero.
			double metersPerSecond = secondsPerMeter > 0 ? 1 / secondsPerMeter : 0;
			// On the metric branch, m/s times 3.6 gives km/h. For example, 0.25 s per meter is 4
			// m/s, shown as "14.4".
			double speed = english ? metersPerSecond / Utils.METERS_PER_SECOND_PER_MPH : metersPerSecond * 3.6;
			return String.format(Locale.getDefault(), "%.1f", speed);
		}
		// Pace is seconds per mile or per 1000 m. For example, 0.25 s per meter gives 250 s per
		// km, shown as "4:10"; an input of 0 shows "0:00".
		long seconds = Math.round(secondsPerMeter * (english ? Utils.METERS_PER_MILE : 1000));
		return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
	}

	public String getPaceOrSpeedLabel(Context context, WorkoutActivity workoutActivity) {
		boolean english = UserInfo.isEnglishUnits();
		if (isSpeed(workoutActivity)) {
			return context.getString(english ? R.string.speedMph : R.string.speedKph);
		}
		return context.getString(english ? R.string.paceMinPerMile : R.string.paceMinPerKm);
	}

	private boolean isSpeed(WorkoutActivity workoutActivity) {
		return workoutActivity != null && workoutActivity.isCyclingActivity();
	}

	public String getPaceOrSpeed(double secondsPerMeter, ActivityType activityType, boolean withUnits) {
		return format(secondsPerMeter, toWorkoutActivity(activityType));
	}

	public String getAvgPaceOrSpeedLabel(Context context, ActivityType activityType, boolean average, boolean withUnits) {
		return getPaceOrSpeedLabel(context, toWorkoutActivity(activityType));
	}

	private static WorkoutActivity toWorkoutActivity(ActivityType activityType) {
		// ActivityType ids must parse as integers, or this throws NumberFormatException; each call
		// builds a new WorkoutManager.
		return new WorkoutManager(UserInfo.getContext()).getWorkoutActivityBlocking(Integer.parseInt(activityType.getId()));
	}
}
