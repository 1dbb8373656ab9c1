/*
 * Each stat type subclasses this: a caller checks canDisplay for a workout, inflates
 * getDisplayLayoutId and fills the view with getDisplayView.
 */
package com.velvadex.android.activity.workoutstats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.dal.workouts.WorkoutInfo;

/**
 * One stat of a workout's details: whether the workout has it, the layout it is shown in, and how
 * it fills that layout.
 */
public abstract class StatsItem {

	public abstract boolean canDisplay(Context context, WorkoutInfo workoutInfo);

	public abstract int getDisplayLayoutId();

	/**
	 * Fills view, inflated from getDisplayLayoutId(), with this stat of the workout.
	 */
	public abstract View getDisplayView(WorkoutInfo workoutInfo, View view, ViewGroup parent);

	/**
	 * A value is shown when it is known and above zero.
	 */
	protected boolean canDisplay(Number value) {
		// Example: null, 0 and -3 give false, and 0.5 gives true, because the test is on
		// doubleValue.
		return value != null && value.doubleValue() > 0;
	}
}
