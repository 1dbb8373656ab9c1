/*
 * A child screen that only inflates its layout and reports its analytics key. It holds no state
 * and takes no arguments, so the parent decides when it appears and when it goes away.
 */
package com.velvadex.android.activity.device.atlas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseFragment;

/**
 * AtlasConnectFragment's child when a scan found several shoes: it asks for one to be brought closer.
 */
public class AtlasConnectingMultipleShoesFragment extends BaseFragment {

	@Override
	public String getAnalyticsKey() {
		return "atlas_connect_multiple_shoes";
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_atlas_connecting_multiple_shoes, container, false);
	}
}
