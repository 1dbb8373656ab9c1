/*
 * Shows one workout, passed in the intent, as a list of labelled rows plus stats rows, and can
 * delete it. setupViews shows the passed copy at once; if it has a server id, the WorkoutManager
 * fetch replaces the field and rebuilds the whole list. Delete needs a confirmation and a server
 * answer of true; RESULT_OK is then set and the screen finishes, while a false answer or an error
 * shows a toast.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.AbstractItemBase;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.activity.workoutstats.StatsItem;
import com.velvadex.android.activity.workoutstats.StatsRepetitions;
import com.velvadex.android.activity.workoutstats.StatsSpeed;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One workout: its values, the stats that can show it, and delete. A workout the server has is
 * loaded again by its id (the handset's copy first), and only such a workout can be deleted.
 */
public class WorkoutDetail extends MMFActivityWithAds {

	/**
	 * Intent extra key; the WorkoutInfo travels as a Serializable.
	 */
	private static final String WORKOUT_INFO_KEY = "workoutInfo";

	/**
	 * Replaced when the fetch returns, so later deletes and stats rows use the fetched copy.
	 */
	private WorkoutInfo workoutInfo;
	private WorkoutManager workoutManager;

	public WorkoutDetail() {
		super(R.layout.workoutdetail, R.string.workout);
	}

	public static Intent createIntent(WorkoutInfo workoutInfo, Activity caller) {
		Intent intent = new Intent(caller, WorkoutDetail.class);
		intent.putExtra(WORKOUT_INFO_KEY, workoutInfo);
		return intent;
	}

	/**
	 * Opens the workout; RESULT_OK comes back when it was deleted.
	 */
	public static void show(WorkoutInfo workoutInfo, int requestCode, Activity caller) {
		caller.startActivityForResult(createIntent(workoutInfo, caller), requestCode);
	}

	/**
	 * With forwardResult set, this screen's result goes to whoever started caller.
	 */
	public static void forward(WorkoutInfo workoutInfo, boolean forwardResult, Activity caller) {
		Intent intent = createIntent(workoutInfo, caller);
		if (forwardResult) {
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}
		// Started without a request code, so caller itself gets no result back.
		caller.startActivity(intent);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setBannerAd(Branding.getAdSiteId(AD_KEY.WORKOUT_DETAIL));
		workoutManager = new WorkoutManager(this);
		workoutInfo = (WorkoutInfo) getIntent().getSerializableExtra(WORKOUT_INFO_KEY);
		findViewById(R.id.btnDeleteWorkout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
			}
		});
		// Shown first from the intent's copy, so the screen is filled before the fetch answers.
		showWorkout();
		// A workout with no server id is never fetched and never gets the delete button.
		if (workoutInfo.getWorkoutId() != null) {
			workoutManager.getWorkoutInfo(workoutInfo.getWorkoutId(), new WorkoutManager.WorkoutInfoCallback() {
				public void onDataReceived(WorkoutInfo data) {
					workoutInfo = data;
					showWorkout();
				}

				// On an error the intent's copy stays on screen.
				public void onDataError(int response) {
				}
			});
		}
	}

	/**
	 * Rebuilds the list from scratch each time, so the call after the fetch replaces every row.
	 * addRow skips rows with no value, and stats rows are offered only when the workout has an
	 * activity type.
	 */
	private void showWorkout() {
		MmfItemGroup group = new MmfItemGroup(this, workoutInfo.getName());
		addRow(group, R.string.workoutDate, workoutInfo.getDate() == null ? null : workoutInfo.getDate().getDisplayDate());
		addRow(group, R.string.activity, workoutInfo.getActivityTypeName());
		Double meters = workoutInfo.getDistanceMeters();
		addRow(group, R.string.cellDistance, meters == null ? null : new DistanceFormat().format(meters.floatValue()));
		Integer seconds = workoutInfo.getTimeTaken();
		addRow(group, R.string.cellDuration, seconds == null ? null : Utils.secs2hhmmss(seconds));
		Integer calories = workoutInfo.getCaloriesBurned();
		addRow(group, R.string.cellCalories, calories == null ? null : calories.toString());
		addRow(group, R.string.privacy, workoutInfo.getPrivacy() == null ? null : workoutInfo.getPrivacy().toString());
		addRow(group, R.string.notes, workoutInfo.getNotes());
		if (workoutInfo.getActivityTypeId() != null) {
			// Each stats item decides through canDisplay whether it applies to this workout; rows
			// are added in this order, speed first and then repetitions.
			for (StatsItem stats : new StatsItem[] { new StatsSpeed(), new StatsRepetitions() }) {
				if (stats.canDisplay(this, workoutInfo)) {
					group.addItem(new StatsRow(stats));
				}
			}
		}
		List<MmfItemGroup> groups = new ArrayList<MmfItemGroup>();
		groups.add(group);
		new MmfListAdapter(this, (ListView) findViewById(R.id.lvWorkoutDetail), 4, groups);
		// Set again on every rebuild, so the fetched copy's server id decides whether deletion is
		// offered.
		findViewById(R.id.btnDeleteWorkout).setVisibility(workoutInfo.getWorkoutId() != null ? View.VISIBLE : View.GONE);
	}

	private void addRow(MmfItemGroup group, int titleId, String value) {
		// A value that Utils.isEmpty rejects drops the whole row, title included.
		if (!Utils.isEmpty(value)) {
			group.addItem(new MmfItemText(this, getString(titleId), value));
		}
	}

	private void confirmDelete() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.deleteWorkoutConfirm)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			})
			.show();
	}

	private void delete() {
		// A true answer sets RESULT_OK, which tells the opener the workout is gone, and closes the
		// screen. A false answer is passed on as an error with response 0, so both failure paths
		// show the same toast.
		workoutManager.deleteWorkout(workoutInfo, new WorkoutManager.DeleteWorkoutCallback() {
			public void onDataReceived(Boolean deleted) {
				if (deleted) {
					setResult(RESULT_OK);
					finish();
				} else {
					onDataError(0);
				}
			}

			public void onDataError(int response) {
				Toast.makeText(WorkoutDetail.this, R.string.deleteWorkoutFailed, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * A stat shown in the layout it names.
	 */
	private class StatsRow extends AbstractItemBase {
		private final StatsItem stats;

		StatsRow(StatsItem stats) {
			super(WorkoutDetail.this);
			this.stats = stats;
		}

		@Override
		public int getLayoutId() {
			// The row's layout comes from the stats item, so each kind of stat can use its own.
			return stats.getDisplayLayoutId();
		}

		@Override
		public View getView(View convertView, ViewGroup parent) {
			// The base class's view for that layout is handed to the stats item to fill. Because
			// the workoutInfo field is read when the row is drawn, a row drawn after the fetch
			// shows the fetched copy.
			return stats.getDisplayView(workoutInfo, super.getView(convertView, parent), parent);
		}
	}
}
