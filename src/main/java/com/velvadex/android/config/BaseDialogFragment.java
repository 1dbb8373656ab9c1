/*
 * Base for dialogs that get their dependencies from the host's graph. onAttach injects the fields.
 * Each lifecycle callback does the platform's work first and then calls a hook that subclasses
 * override instead of the callback.
 */
package com.velvadex.android.config;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.analytics.AnalyticsManager;

import javax.inject.Inject;

/**
 * A dialog shown over a HostActivity, injected from the activity's graph when it attaches; dialogs
 * override the ...Safe forms of the lifecycle.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Inject
	protected AnalyticsManager analytics;

	/** The dialog's analytics name, or null. */
	public abstract String getAnalyticsKey();

	@Override
	public void onAttach(Activity activity) {
		// The cast below requires the host to be a HostActivity, or it throws ClassCastException.
		// Injection follows at once, so fields are set before onCreateDialog runs.
		super.onAttach(activity);
		((HostActivity) activity).getObjectGraph().inject(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return onCreateDialogSafe(savedInstanceState);
	}

	/**
	 * The default returns the dialog DialogFragment would build itself; overriding replaces it
	 * entirely.
	 */
	public Dialog onCreateDialogSafe(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeSafe();
	}

	public void onResumeSafe() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveInstanceStateSafe(outState);
	}

	public void onSaveInstanceStateSafe(Bundle outState) {
	}

	public HostActivity getHostActivity() {
		// Null while the dialog is not attached.
		return (HostActivity) getActivity();
	}
}
