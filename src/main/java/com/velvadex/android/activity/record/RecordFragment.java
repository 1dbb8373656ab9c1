/*
 * A pass-through screen: onCreateSafe picks a recording screen from RecordTimer's state, starts it
 * and finishes at once, so this fragment never shows content of its own.
 */
package com.velvadex.android.activity.record;

import android.os.Bundle;

import com.velvadex.android.activity.RecordSetup;
import com.velvadex.android.activity.RecordWorkout;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.config.BaseFragment;

/**
 * The record screen inside a HostActivity: it opens the app's recording, the workout being
 * recorded or its setup, and closes.
 */
public class RecordFragment extends BaseFragment {

	/** Returns no bundle; this fragment reads no arguments. */
	public static Bundle createArgs() {
		return null;
	}

	@Override
	public String getAnalyticsKey() {
		return null;
	}

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		if (RecordTimer.isRecordingWorkout()) {
			RecordWorkout.show(0, getActivity());
		} else {
			RecordSetup.show(getActivity());
		}
		// Runs after either branch, so the fragment ends whichever screen was opened.
		finish();
	}
}
