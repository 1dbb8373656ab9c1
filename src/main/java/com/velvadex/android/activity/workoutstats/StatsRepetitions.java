package com.velvadex.android.activity.workoutstats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.format.RepetitionsFormat;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;

/**
 * Contains display logic for repetitions
 */
public class StatsRepetitions extends StatsItem {
	/**
	 * Determines if the item can be displayed
	 * @param context the context
	 * @param workoutInfo the workout info to get data from
	 * @return true if data available to display, false otherwise
	 */
	@Override
	public boolean canDisplay(Context context, WorkoutInfo workoutInfo) {
		// Looks up the activity type synchronously. The stat shows only for weight lifting
		// activities whose repetitions pass the base class check. An unknown type hides it.
		WorkoutManager workoutManager = new WorkoutManager(context);
		WorkoutActivity workoutActivity = workoutManager.getWorkoutActivityBlocking(workoutInfo.getActivityTypeId().intValue());
		return (workoutActivity != null) && (workoutActivity.isWeightLifting()) && canDisplay(workoutInfo.getRepetitions());
	}
	
	/**
	 * @return The layout id for this item
	 */
	@Override
	public int getDisplayLayoutId() {
		// getDisplayView looks up statsTitle and value in this layout.
		return R.layout.workoutstats_single;
	}
	
	/**
	 * Gets the display view
	 * @param workoutInfo the workout to display stats for
	 * @param view the view to use
	 * @param parent the parent view
	 * @return The view for this stat
	 */
	@Override
	public View getDisplayView(WorkoutInfo workoutInfo, View view, ViewGroup parent) {
		Context context = parent.getContext();
		RepetitionsFormat repFormat = new RepetitionsFormat();
		
		//setup label
		TextView label = (TextView)view.findViewById(R.id.statsTitle);
		// A missing id is skipped rather than failing, so that part of the row is left as it was.
		if(label != null) {
			label.setText(context.getString(R.string.repetitions).toUpperCase());
		}
		
		//setup value
		TextView value = (TextView)view.findViewById(R.id.value);
		if(value != null) {
			value.setText(repFormat.format(workoutInfo.getRepetitions().intValue()));
		}
		
		return view;
	}
}
