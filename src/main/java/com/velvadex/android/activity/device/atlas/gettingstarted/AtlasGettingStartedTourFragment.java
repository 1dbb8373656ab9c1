/*
 * Sets the host's title and inflates a fixed layout; the only action is Done, which is wired when
 * the view is created.
 */
package com.velvadex.android.activity.device.atlas.gettingstarted;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseFragment;

/**
 * The getting-started tour after a shoe is connected and its model chosen; Done closes it.
 */
public class AtlasGettingStartedTourFragment extends BaseFragment {

	/** Returns no bundle; this fragment reads no arguments. */
	public static Bundle createArgs() {
		return null;
	}

	@Override
	public String getAnalyticsKey() {
		return "atlas_getting_started_tour";
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title lives on the host's action bar, so it is set again each time the view is made.
		getHostActivity().setContentTitle(R.string.getting_started);
		View view = inflater.inflate(R.layout.fragment_atlas_getting_started_tour, container, false);
		view.findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return view;
	}
}
