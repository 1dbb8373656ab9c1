/*
 * Converts between WorkoutInfo, kept in miles, mph and calories, and the SDK Workout, in meters,
 * m/s and joules. The local id is passed as the Workout's reference key, so the reverse conversion
 * can find the same local rows. Privacy moves between the two enums by constant name, so both
 * enums must keep matching names. The reverse direction looks up the activity type on the calling
 * thread to fill the parent type.
 */
package com.velvadex.android.dal.workouts.pending;

import android.content.Context;

import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.Utils;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.workouts.PendingWorkout;
import com.velvadex.android.dal.workouts.TimeSeries;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.UserInfo;
import com.ua.sdk.activitytype.ActivityTypeRef;
import com.ua.sdk.privacy.Privacy;
import com.ua.sdk.util.Convert;
import com.ua.sdk.workout.Workout;
import com.ua.sdk.workout.WorkoutAggregates;

import java.util.List;

import javax.inject.Inject;

/**
 * Turns the program's WorkoutInfo (miles, mph, calories) into the later screens' Workout (meters,
 * m/s, joules) and back. The reference key is the workout's local id.
 */
public class WorkoutConverter {

	/**
	 * Exact factor: 1 mph = 0.44704 m/s.
	 */
	private static final double MPH_TO_METERS_PER_SECOND = 0.44704;

	private final Context context;

	@Inject
	public WorkoutConverter(@ForApplication Context context) {
		this.context = context;
	}

	public Workout toUaSdkWorkout(WorkoutInfo info, PendingWorkout pendingWorkout, List<TimeSeries> timeSeries) {
		Double meters = info.getDistanceMeters();
		Double seconds = info.getTimeTaken() == null ? null : info.getTimeTaken().doubleValue();
		// A stored average speed wins, e.g. 10 mph gives 4.4704 m/s. Otherwise it is distance over
		// time, e.g. 3000 m in 1200 s gives 2.5 m/s. A time of 0 or less gives null, which avoids
		// dividing by zero.
		Double speedAvg = info.getAvgSpeed() != null ? (Double) (info.getAvgSpeed() * MPH_TO_METERS_PER_SECOND)
				: meters != null && seconds != null && seconds > 0 ? (Double) (meters / seconds) : null;
		Double speedMax = info.getMaxSpeed() == null ? null : info.getMaxSpeed() * MPH_TO_METERS_PER_SECOND;
		Double heartRate = info.getAvgHr() == null ? null : info.getAvgHr().doubleValue();
		Double joules = info.getCaloriesBurned() == null ? null : Convert.caloriesToJoules(info.getCaloriesBurned());
		// A missing privacy is sent as public.
		WorkoutPrivacy privacy = info.getPrivacy() == null ? WorkoutPrivacy.PUBLIC : info.getPrivacy();
		// The local id is passed as the reference key; fromUaSdkWorkout parses it back.
		return new Workout(ActivityTypeRef.getBuilder().setActivityTypeId(String.valueOf(info.getActivityTypeId())).build(),
				new Privacy(Privacy.Level.valueOf(privacy.name())), new WorkoutAggregates(meters, seconds, speedAvg, speedMax, heartRate, joules),
				UserInfo.getUserId(), String.valueOf(info.getLocalId()), info.getName(), info.getNotes(),
				info.getStartTime() == null ? null : info.getStartTime().getDate(), info.getEndTime() == null ? null : info.getEndTime().getDate());
	}

	public WorkoutInfo fromUaSdkWorkout(Workout workout) {
		WorkoutInfo info = new WorkoutInfo();
		// Long.parseLong requires the numeric reference key that toUaSdkWorkout writes.
		info.setLocalId(Long.parseLong(workout.getReferenceKey()));
		WorkoutActivity activity = new WorkoutManager(context).getWorkoutActivityBlocking(Integer.parseInt(workout.getActivityTypeRef().getId()));
		info.setActivityTypeId(activity.getActivityId());
		info.setParentWorkoutTypeId(activity.getParentActivityTypeId());
		info.setPrivacy(WorkoutPrivacy.valueOf(workout.getPrivacy().getLevel().name()));
		info.setNotes(workout.getNotes());
		// The start is set before the end, since setStartTime sets the day that the end time is
		// read against.
		if (workout.getStartTime() != null) {
			info.setStartTime(new DateTime(workout.getStartTime()));
			info.setEndTime(new DateTime(workout.getEndTime()));
		}
		WorkoutAggregates aggregates = workout.getAggregates();
		if (aggregates.getDistanceTotal() != null) {
			// Divides by the meters in one mile to get miles back.
			info.setDistance(aggregates.getDistanceTotal() / Utils.milesToMeters(1.0));
		}
		if (aggregates.getActiveTimeTotal() != null) {
			// intValue truncates, e.g. 125.9 s becomes 125.
			info.setTimeTaken(aggregates.getActiveTimeTotal().intValue());
		}
		if (aggregates.getMetabolicEnergyTotal() != null) {
			// Rounds to the nearest whole calorie.
			info.setCaloriesBurned((int) Math.round(aggregates.getMetabolicEnergyTotal() / Convert.caloriesToJoules(1)));
		}
		return info;
	}

	/** A copy of the workout to hand to the next screen; the later screens' Workout keeps no time series. */
	public Workout copyAndRemoveTimeSeries(Workout workout) {
		// Builds a new Workout from the same fields; nothing is converted.
		return new Workout(workout.getActivityTypeRef(), workout.getPrivacy(), workout.getAggregates(), workout.getUserRef().getId(),
				workout.getReferenceKey(), workout.getName(), workout.getNotes(), workout.getStartTime(), workout.getEndTime());
	}
}
