package com.velvadex.android.common;

import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.MetsSpeedInfo;
import com.velvadex.android.dal.workouts.WorkoutActivity;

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
		if (!hasRequiredUserSummary(userSummary) || durationSeconds <= 0) {
			return null;
		}
		Double mets = getMets(distanceMeters, durationSeconds);
		if (mets == null) {
			return null;
		}
		double kilograms = Utils.lbsToKilos(userSummary.getWeight());
		return (int) Math.round(mets * kilograms * durationSeconds / 3600.0);
	}

	private Double getMets(float distanceMeters, long durationSeconds) {
		if (metsSpeedInfos != null && !metsSpeedInfos.isEmpty() && distanceMeters > 0) {
			double milesPerHour = distanceMeters / (double) durationSeconds / Utils.METERS_PER_SECOND_PER_MPH;
			MetsSpeedInfo row = metsSpeedInfos.get(0);
			for (MetsSpeedInfo info : metsSpeedInfos) {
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
