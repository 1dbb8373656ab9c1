/*
 * A child screen whose Retry button reports back through a Binder. The parent fragment creates
 * that Binder when this screen attaches, so the parent must implement BinderProvider;
 * onRetryConnection is the only call back.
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
 * AtlasConnectFragment's child when no shoe was found or connected; Retry hands back to the parent.
 */
public class AtlasConnectionFailedFragment extends BaseFragment {

	private Binder binder;

	@Override
	public String getAnalyticsKey() {
		return "atlas_connect_failed";
	}

	@Override
	public void onAttachSafe(Activity activity) {
		// The parent must implement BinderProvider, and binder must be set before Retry can be
		// tapped.
		binder = ((BinderProvider) getParentFragment()).createBinder(this);
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_atlas_connection_failed, container, false);
		view.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// What a retry does is left entirely to the parent, through the binder.
				binder.onRetryConnection();
			}
		});
		return view;
	}

	public interface BinderProvider {

		Binder createBinder(AtlasConnectionFailedFragment fragment);
	}

	public interface Binder {

		void onRetryConnection();
	}
}
