/*
 * A child screen that shows a searching layout while its parent connects a shoe. On attach it asks
 * the parent fragment, which must implement BinderProvider, for a Binder tied to this instance.
 * Its Binder declares no calls.
 */
package com.velvadex.android.activity.device.atlas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseFragment;

/**
 * AtlasConnectFragment's child while it searches for and connects a shoe.
 */
public class AtlasConnectingFragment extends BaseFragment {

	private Binder binder;

	@Override
	public String getAnalyticsKey() {
		return "atlas_connecting";
	}

	@Override
	public void onAttachSafe(Activity activity) {
		// getParentFragment() must implement BinderProvider, or this cast fails; a new binder is
		// made on every attach.
		binder = ((BinderProvider) getParentFragment()).createBinder(this);
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_atlas_connecting, container, false);
	}

	public interface BinderProvider {

		Binder createBinder(AtlasConnectingFragment fragment);
	}

	public interface Binder {
	}
}
