/*
 * Drives a paged list. refresh cancels any running load, clears the adapter and requests page 0.
 * onScroll requests nextPage once the last row is visible. onDataReceived appends the rows,
 * advances nextPage and decides hasMore. loading holds the one page request in flight, so at most
 * one runs at a time, and it is cancelled in onDestroy. A RESULT_OK return from WorkoutDetail
 * restarts the list from page 0.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.dal.workouts.WorkoutsList;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user's workouts, newest first, a page at a time: the next page loads when the
 * list is scrolled to its end. A tap opens the workout; the list loads again after a delete.
 */
public class Workouts extends MMFActivityWithAds implements AbsListView.OnScrollListener, WorkoutManager.WorkoutsListCallback {

	private static final int REQUEST_WORKOUT_DETAIL = 1;

	private WorkoutManager workoutManager;
	private WorkoutsAdapter adapter;
	private TextView emptyView;
	/**
	 * The latest page request. onScroll starts a new one only when this one is no longer running.
	 */
	private Retriever<?, ?, ?> loading;
	/**
	 * Index of the page to request next; it goes up by one for each page received.
	 */
	private int nextPage;
	/**
	 * False until a page arrives, so scrolling loads nothing before the first page or after an
	 * error.
	 */
	private boolean hasMore;

	public Workouts() {
		super(R.layout.workouts, R.string.training);
	}

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, Workouts.class), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setBannerAd(Branding.getAdSiteId(AD_KEY.WORKOUTS));
		workoutManager = new WorkoutManager(this);
		ListView listView = (ListView) findViewById(R.id.lvWorkouts);
		emptyView = (TextView) findViewById(R.id.tvWorkoutsEmpty);
		listView.setEmptyView(emptyView);
		adapter = new WorkoutsAdapter(listView);
		listView.setOnScrollListener(this);
		// This runs last because refresh needs adapter and emptyView to be set.
		refresh();
	}

	/**
	 * Loads the list again from its first page, with the server's workouts fetched anew.
	 */
	private void refresh() {
		// A request still running is cancelled before the list is cleared.
		if (loading != null) {
			loading.cancel();
		}
		adapter.clear();
		emptyView.setText(R.string.loading);
		nextPage = 0;
		// Later pages pass false here.
		loading = workoutManager.getWorkouts(nextPage, true, this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads when the last row comes into view. Example: with 20 rows and rows 12–19 visible,
		// 12 + 8 >= 20, so page nextPage is requested. totalItemCount > 0 keeps an empty list from
		// triggering a load. loading is never null here because refresh ran in setupViews.
		if (hasMore && !loading.isRunning() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = workoutManager.getWorkouts(nextPage, false, this);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onDataReceived(WorkoutsList page) {
		// nextPage advances even when every workout on the page was a repeat and was dropped.
		nextPage++;
		for (WorkoutInfo workoutInfo : page.getWorkouts()) {
			adapter.add(workoutInfo);
		}
		// Paging stops when a page comes back empty or the shown count reaches the server's total;
		// with 40 of 41 shown, it keeps going. The empty-page check ends paging even when dropped
		// repeats keep the count below the total.
		hasMore = !page.getWorkouts().isEmpty() && adapter.getCount() < page.getWorkoutsCount();
		// This text only appears while the list has no rows, since the TextView is the list's
		// empty view.
		emptyView.setText(R.string.noWorkouts);
	}

	public void onDataError(int response) {
		// After an error, scrolling loads no more pages until a refresh receives data.
		hasMore = false;
		emptyView.setText(R.string.workoutsLoadFailed);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the detail screen reloads the list; other results leave it as it is.
		if (!checkActivityResult(resultCode, data) && requestCode == REQUEST_WORKOUT_DETAIL && resultCode == RESULT_OK) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		if (loading != null) {
			loading.cancel();
		}
		super.onDestroy();
	}

	/**
	 * A row a workout; a workout a later page brings again is left out.
	 */
	private class WorkoutsAdapter extends MmfListAdapter implements MmfItemButton.OnClickListener<WorkoutInfo> {
		/**
		 * Ids already in the list. add returns false for a repeat, which drops that row. Workouts
		 * with no id are always added.
		 */
		private final Set<Long> shownWorkoutIds = new HashSet<Long>();

		WorkoutsAdapter(ListView listView) {
			// One view type, because every row is an MmfItemButton sharing one layout.
			super(Workouts.this, listView, 1);
		}

		void clear() {
			items.clear();
			// Both are emptied together, so ids from the previous load do not block rows of the
			// new one.
			shownWorkoutIds.clear();
			notifyDataSetChanged();
		}

		void add(WorkoutInfo workoutInfo) {
			if (workoutInfo.getWorkoutId() == null || shownWorkoutIds.add(workoutInfo.getWorkoutId())) {
				String name = workoutInfo.getName() != null ? workoutInfo.getName() : workoutInfo.getActivityTypeName();
				// A row without a date or a positive distance shows only what it has; the distance
				// is set two spaces after the date.
				String date = workoutInfo.getDate() != null ? workoutInfo.getDate().getDisplayDate() : "";
				Double meters = workoutInfo.getDistanceMeters();
				String distance = meters != null && meters > 0 ? "  " + new DistanceFormat().format(meters.floatValue()) : "";
				items.add(new MmfItemButton<WorkoutInfo>(context, name, date + distance, false, workoutInfo, this));
				notifyDataSetChanged();
			}
		}

		public boolean onClick(View view, WorkoutInfo workoutInfo) {
			WorkoutDetail.show(workoutInfo, REQUEST_WORKOUT_DETAIL, Workouts.this);
			return true;
		}
	}
}
