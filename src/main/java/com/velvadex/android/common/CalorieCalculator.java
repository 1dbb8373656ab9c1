/*
 * Computes calories from three inputs fixed at construction: the user summary for weight, the
 * workout activity for a fallback METs value, and the METs-by-speed table. calculateCalories first
 * checks the weight and duration, then asks getMets for a METs value, then multiplies. getMets
 * prefers the table when there is a distance and otherwise falls back to the activity's METs. The
 * second constructor fetches all three inputs through UserManager and WorkoutManager from a user
 * and an activity type.
 */
package com.velvadex.android.common;

import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.MetsSpeedInfo;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.ua.sdk.activitytype.ActivityType;
import com.ua.sdk.user.User;

import java.util.List;

/**
 * Calories burned in a workout: METs x weight in kilograms x hours. The METs come from the
 * activity type's METs-by-speed table (speeds in miles per hour, ascending) at the workout's
 * average speed, taking the row of the fastest speed not above it (the first row below all of
 * them); without a table, or without a distance, from the activity type's own METs.
 */
public class CalorieCalculator {

	private final UserSummary userSummary;
	private final WorkoutActivity workoutActivity;
	private final List<MetsSpeedInfo> metsSpeedInfos;

	public CalorieCalculator(UserSummary userSummary, WorkoutActivity workoutActivity, List<MetsSpeedInfo> metsSpeedInfos) {
		this.userSummary = userSummary;
		this.workoutActivity = workoutActivity;
		this.metsSpeedInfos = metsSpeedInfos;
	}

	/** The later screens' form: the user's cached summary and the activity type's METs. */
	public CalorieCalculator(User user, ActivityType activityType, ActivityTypeManagerHelper helper) {
		// The user id and activity type id are parsed as numbers, so a non-numeric id throws
		// NumberFormatException here.
		this(new UserManager().getUserSummaryCached(Long.parseLong(user.getId())),
				new WorkoutManager(MMFApplication.context).getWorkoutActivityBlocking(Integer.parseInt(activityType.getId())),
				WorkoutManager.getMetsSpeedByWorkoutActivityType(MMFApplication.context, Integer.parseInt(activityType.getId())));
	}

	/**
	 * Whether the summary holds what calories need: the user's weight.
	 */
	public static boolean hasRequiredUserSummary(UserSummary userSummary) {
		return userSummary != null && userSummary.getWeight() != null && userSummary.getWeight() > 0;
	}

	/**
	 * @return the calories, or null without the user's weight, a duration or METs
	 */
	public Integer calculateCalories(float distanceMeters, long durationSeconds) {
		// A zero duration returns null here, which also keeps getMets from dividing by zero.
		if (!hasRequiredUserSummary(userSummary) || durationSeconds <= 0) {
			return null;
		}
		Double mets = getMets(distanceMeters, durationSeconds);
		if (mets == null) {
			return null;
		}
		double kilograms = Utils.lbsToKilos(userSummary.getWeight());
		// Example: 8 METs, 70 kg and 1800 s give 8 x 70 x 1800 / 3600 = 280 calories, rounded to
		// the nearest whole number.
		return (int) Math.round(mets * kilograms * durationSeconds / 3600.0);
	}

	public Integer calculateCalories(Double distanceMeters, int durationSeconds) {
		// A null distance becomes 0, so the activity's own METs are used instead of the table.
		return calculateCalories(distanceMeters == null ? 0f : distanceMeters.floatValue(), durationSeconds);
	}

	private Double getMets(float distanceMeters, long durationSeconds) {
		if (metsSpeedInfos != null && !metsSpeedInfos.isEmpty() && distanceMeters > 0) {
			double milesPerHour = distanceMeters / (double) durationSeconds / Utils.METERS_PER_SECOND_PER_MPH;
			// Starting from the first row makes a speed below every row use the slowest row.
			MetsSpeedInfo row = metsSpeedInfos.get(0);
			for (MetsSpeedInfo info : metsSpeedInfos) {
				// The last row whose speed is not above the average wins, which relies on the
				// table being ascending: with rows for 4, 5 and 6 mph, 5.5 mph takes the 5 mph row
				// and 3 mph takes the 4 mph row.
				if (info.getSpeed() <= milesPerHour) {
					row = info;
				}
			}
			return row.getMets();
		}
		if (workoutActivity != null && workoutActivity.getMets() != null) {
			return workoutActivity.getMets().doubleValue();
		}
		return null;
	}
}
