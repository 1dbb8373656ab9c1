/*
 * Base for screens that take their dependencies from the host's object graph. onAttach records the
 * application context and injects the fields. Then every platform callback forwards to a hook with
 * an empty default. On the way up, the platform work runs before the hook; on the way down (pause,
 * stop), the hook runs first, so the screen tears down while still in its earlier state. Helpers
 * pass through to the host activity for finishing, results and further injection.
 */
package com.velvadex.android.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.event.EventBus;

import javax.inject.Inject;

/**
 * A screen shown by a HostActivity. It is injected from the activity's graph when it attaches,
 * before onAttachSafe; screens override the ...Safe forms of the lifecycle. It does not register
 * itself on the event bus: a screen that subscribes registers and unregisters itself.
 */
public abstract class BaseFragment extends Fragment {

	@Inject
	protected AnalyticsManager analytics;

	@Inject
	protected EventBus eventBus;

	@Inject
	protected AppConfig appConfig;

	/** The screen's analytics name, or null. */
	public abstract String getAnalyticsKey();

	/**
	 * Set in onAttach and kept after detach; it is the application context, so holding it does not
	 * retain the activity.
	 */
	protected Context appContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Recorded before injection and before onAttachSafe so both can use it; the cast below
		// requires the host to be a HostActivity.
		appContext = activity.getApplicationContext();
		((HostActivity) activity).getObjectGraph().inject(this);
		// Runs after injection, so analytics, eventBus and appConfig are already set here.
		onAttachSafe(activity);
	}

	public void onAttachSafe(Activity activity) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateSafe(savedInstanceState);
	}

	public void onCreateSafe(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateViewSafe(inflater, container, savedInstanceState);
	}

	/**
	 * Null means the screen has no view; a screen with a layout must override this.
	 */
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartSafe();
	}

	public void onStartSafe() {
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeSafe();
	}

	public void onResumeSafe() {
	}

	@Override
	public void onPause() {
		// Hook before super, mirroring the order on the way up, so the screen acts while still
		// resumed.
		onPauseSafe();
		super.onPause();
	}

	public void onPauseSafe() {
	}

	@Override
	public void onStop() {
		onStopSafe();
		super.onStop();
	}

	public void onStopSafe() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveInstanceStateSafe(outState);
	}

	public void onSaveInstanceStateSafe(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResultSafe(requestCode, resultCode, data);
	}

	/** Results of what this screen started, and those of the activity it is shown in. */
	public void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		onCreateOptionsMenuSafe(menu, inflater);
	}

	public void onCreateOptionsMenuSafe(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsItemSelectedSafe(item);
	}

	/** True when the screen handled the item (the host passes Up here first). */
	public boolean onOptionsItemSelectedSafe(MenuItem item) {
		return false;
	}

	/** True when the screen handled Back; otherwise the host closes. */
	public boolean onBackPressed() {
		return false;
	}

	/** Fills the @Inject fields of an object of this screen, such as a view of its layout. */
	public void inject(Object object) {
		// Uses the host's graph, so it works only while attached; before attach or after detach
		// getActivity is null and this throws NullPointerException.
		getHostActivity().getObjectGraph().inject(object);
	}

	public HostActivity getHostActivity() {
		return (HostActivity) getActivity();
	}

	/** The activity, as Context (the support library of this build has no Fragment.getContext). */
	public Context getContext() {
		return getActivity();
	}

	/** Closes this screen: each screen has its own HostActivity. */
	public void finish() {
		// Ends the whole host activity, not just this fragment.
		getActivity().finish();
	}

	public void setResult(int resultCode) {
		getActivity().setResult(resultCode);
	}

	public void setResult(int resultCode, Intent data) {
		getActivity().setResult(resultCode, data);
	}
}
