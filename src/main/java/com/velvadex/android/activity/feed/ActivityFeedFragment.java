/*
 * createArgs puts the workout under one key, and onCreateView reads it back and shows its name in
 * a plain TextView built in code.
 */
package com.velvadex.android.activity.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ua.sdk.workout.Workout;

/**
 * The user's activity feed, here the workout just saved at its top.
 */
public class ActivityFeedFragment extends Fragment {

	public enum AdType { RECORD_INTERSTITIAL }

	private static final String EXTRA_WORKOUT = "workout";

	public static Bundle createArgs(boolean showFriends, Workout workout, AdType adType) {
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_WORKOUT, workout);
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		// getArguments() must be non-null, so create this fragment through createArgs. A bundle
		// without the workout shows empty text.
		Workout workout = getArguments().getParcelable(EXTRA_WORKOUT);
		view.setText(workout == null ? null : workout.getName());
		return view;
	}
}
