package com.velvadex.android.activity.workoutstats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.format.PaceSpeedFormat;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;

/**
 * Contains display logic for avg and max speed/pace
 */
public class StatsSpeed extends StatsItem {
	/**
	 * Determines if the item can be displayed
	 * @param context the context
	 * @param workoutInfo the workout info to get data from
	 * @return true if data available to display, false otherwise
	 */
	@Override
	public boolean canDisplay(Context context, WorkoutInfo workoutInfo) {
		WorkoutManager workoutManager = new WorkoutManager(context);
		WorkoutActivity workoutActivity = workoutManager.getWorkoutActivityBlocking(workoutInfo.getActivityTypeId().intValue());
		
		// The stat shows if either the average or the max can be displayed; getDisplayView then
		// hides whichever half is missing.
		Double avgSecondsPerMeter = getAvgSecondsPerMeter(workoutActivity, workoutInfo);
		Double maxSecondsPerMeter = getMaxSecondsPerMeter(workoutActivity, workoutInfo);
		return canDisplay(avgSecondsPerMeter) || canDisplay(maxSecondsPerMeter);
	}
	
	/**
	 * @return The layout id for this item
	 */
	@Override
	public int getDisplayLayoutId() {
		return R.layout.workoutstats_avgmax;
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
		Context context = view.getContext();
		WorkoutManager workoutManager = new WorkoutManager(context);
		WorkoutActivity workoutActivity = workoutManager.getWorkoutActivityBlocking(workoutInfo.getActivityTypeId().intValue());
		PaceSpeedFormat paceFormat = new PaceSpeedFormat();
		
		//display pace or speed label for the activity
		TextView label = (TextView)view.findViewById(R.id.statsTitle);
		if(label != null) {
			label.setText(paceFormat.getPaceOrSpeedLabel(parent.getContext(), workoutActivity).toUpperCase());
		}
		
		//display average pace/speed
		ViewGroup avgWrapper = (ViewGroup)view.findViewById(R.id.avgWrapper);
		// This holds seconds per meter, the unit both Utils conversions return, so the formatter
		// gets one unit whatever the activity.
		Double avgSecondsPerMeter = getAvgSecondsPerMeter(workoutActivity, workoutInfo);
		if(avgWrapper != null) {
			if(canDisplay(avgSecondsPerMeter)) {
				TextView value = (TextView)view.findViewById(R.id.avgValue);
				if(value != null) {
					value.setText(paceFormat.format(avgSecondsPerMeter.doubleValue(), workoutActivity));
				}
				avgWrapper.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so a missing value takes no space in the row.
				avgWrapper.setVisibility(View.GONE);
			}
		}
		
		//display max pace/speed
		ViewGroup maxWrapper = (ViewGroup)view.findViewById(R.id.maxWrapper);
		Double maxSecondsPerMeter = getMaxSecondsPerMeter(workoutActivity, workoutInfo);
		if(maxWrapper != null) {
			if(canDisplay(maxSecondsPerMeter)) {
				TextView value = (TextView)view.findViewById(R.id.maxValue);
				if(value != null) {
					value.setText(paceFormat.format(maxSecondsPerMeter.doubleValue(), workoutActivity));
				}
				maxWrapper.setVisibility(View.VISIBLE);
			} else {
				maxWrapper.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	/**
	 * Gets the average seconds per meter for this workout
	 */
	private Double getAvgSecondsPerMeter(WorkoutActivity workoutActivity, WorkoutInfo workoutInfo) {
		Double avgSecondsPerMeter = null;
		if(workoutInfo != null) {
			if(workoutActivity != null) {
				if(workoutActivity.isCyclingActivity() && (workoutInfo.getAvgSpeed() != null)) {
					avgSecondsPerMeter = Utils.milesPerHourToSecondsPerMeter(workoutInfo.getAvgSpeed().floatValue());
				} else if(workoutInfo.getAvgPace() != null) {
					avgSecondsPerMeter = Utils.minPerMileToSecondsPerMeter(workoutInfo.getAvgPace().floatValue());
				}
			}
		}
		return avgSecondsPerMeter;
	}
	
	/**
	 * Gets the max seconds per meter for this workout
	 */
	private Double getMaxSecondsPerMeter(WorkoutActivity workoutActivity, WorkoutInfo workoutInfo) {
		Double maxSecondsPerMeter = null;
		if(workoutActivity != null) {
			if(workoutActivity.isCyclingActivity() && (workoutInfo.getMaxSpeed() != null)) {
				maxSecondsPerMeter = Utils.milesPerHourToSecondsPerMeter(workoutInfo.getMaxSpeed().floatValue());
			} else if(workoutInfo.getMaxPace() != null) {
				maxSecondsPerMeter = Utils.minPerMileToSecondsPerMeter(workoutInfo.getMaxPace().floatValue());
			}
		}
		return maxSecondsPerMeter;
	}
}
