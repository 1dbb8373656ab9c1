/*
 * Loads the activity list in onActivityCreated and keeps it in activities, so a tapped position
 * maps back to its WorkoutActivity. On a tap it sets RESULT_OK on the host activity, with the
 * converted type as a Parcelable extra, and then finishes the host. The only argument it reads is
 * recentOnly from createArgs.
 */
package com.velvadex.android.activity.activitytype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an activity type from the bundled activity database; the choice is the screen's result.
 */
public class ActivityTypesFragment extends ListFragment {

	/**
	 * Key of the result extra that holds the chosen type.
	 */
	public static final String EXTRA_SELECTED_ACTIVITY = "ActivityTypesFragment.selectedActivity";

	/**
	 * Kept in the same order as the adapter's names, so a list position indexes this list.
	 */
	private List<WorkoutActivity> activities;

	/**
	 * recentOnly is read back in onActivityCreated under the same key.
	 */
	public static Bundle createArgs(boolean forResult, boolean recentOnly) {
		Bundle args = new Bundle();
		args.putBoolean("recentOnly", recentOnly);
		return args;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This needs the arguments built by createArgs. Without them getArguments() returns null
		// and this line fails.
		activities = new WorkoutManager(getActivity()).getWorkoutActivitiesBlocking(getArguments().getBoolean("recentOnly"));
		List<String> names = new ArrayList<>();
		for (WorkoutActivity activity : activities) {
			names.add(activity.getName());
		}
		setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		getActivity().setResult(Activity.RESULT_OK,
				new Intent().putExtra(EXTRA_SELECTED_ACTIVITY, (Parcelable) ActivityTypeManagerHelper.toActivityType(activities.get(position))));
		getActivity().finish();
	}
}
