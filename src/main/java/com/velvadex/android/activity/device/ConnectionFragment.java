package com.velvadex.android.activity.device;

import android.content.Intent;
import android.os.Bundle;

import com.velvadex.android.activity.SensorSettings;
import com.velvadex.android.config.BaseFragment;

/**
 * The sensors and watch list: it hands on to SensorSettings, which lists and connects the sensors.
 */
public class ConnectionFragment extends BaseFragment {

	public static Bundle createArgs() {
		return new Bundle();
	}

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		startActivity(new Intent(getActivity(), SensorSettings.class));
		finish();
	}

	@Override
	public String getAnalyticsKey() {
		return null;
	}
}
