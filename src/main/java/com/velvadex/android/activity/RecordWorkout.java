/*
 * Runs the screen for a workout in progress. setupViews finds the views, ties each of the two
 * cells to StatsSelector and ties Stop to a confirm dialog. onResume resets the auto-pause
 * baseline and starts a refresh that re-posts itself; onPause removes it. Each refresh reads the
 * total distance from StatsDataManager and the clock from RecordTimer, both shared singletons,
 * decides whether to pause or resume, and fills the views. Stopping builds a WorkoutInfo from the
 * same sources in recordedWorkoutInfo and passes it to RecordFinish.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.MMFSensorBar;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.activity.datacell.DataCellFactory;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.RecordSettingsStorage;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.common.StatsDataManager;
import com.velvadex.android.common.Utils;
import com.velvadex.android.common.WorkoutUtils;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.storage.UserInfo;

import java.util.Locale;

/**
 * The workout being recorded: its time, distance and two data cells the user picks with
 * StatsSelector, refreshed every second. With auto-pause on, the clock stops while the distance
 * stands still. Stop ends the recording and opens RecordFinish; back leaves it recording.
 */
public class RecordWorkout extends MMFBaseActivity {

	/**
	 * Request code for StatsSelector; onActivityResult uses it to tell a cell choice apart from
	 * other results.
	 */
	private static final int REQUEST_STATS_SELECTOR = 1;
	/**
	 * UserInfo keys for the two cells' chosen ids, by cell position; DEFAULT_CELLS gives the cell
	 * at the same index when no stored id resolves to a cell.
	 */
	private static final String[] CELL_KEYS = { "recordWorkoutCell1", "recordWorkoutCell2" };
	private static final DataCellFactory.DataCellEnum[] DEFAULT_CELLS = {
		DataCellFactory.DataCellEnum.CORE_PACE, DataCellFactory.DataCellEnum.CORE_SPEED };
	/**
	 * The time, in milliseconds, with no gain in distance before the timer is paused.
	 */
	private static final long AUTO_PAUSE_MILLIS = 10000;

	private final Handler handler = new Handler();
	/**
	 * Each run redraws and re-posts itself one second later, so a single post keeps it going until
	 * onPause calls removeCallbacks.
	 */
	private final Runnable refresh = new Runnable() {
		public void run() {
			updateDisplay();
			handler.postDelayed(this, 1000);
		}
	};

	private MMFSensorBar sensorBar;
	private TextView timeText;
	private TextView distanceText;
	private TextView pausedText;
	private TextView[] cellNames = new TextView[2];
	private TextView[] cellValues = new TextView[2];
	private DistanceFormat distanceFormat = new DistanceFormat();
	/**
	 * Distance at the previous refresh; a larger reading on the next refresh counts as movement.
	 */
	private float lastMeters;
	/**
	 * The elapsedRealtime of the last refresh that saw the distance grow; the auto-pause wait is
	 * measured from here.
	 */
	private long lastMoveTime;
	/** Whether the workout's type records a route: auto-pause goes by the GPS distance, which only such a type records. */
	private boolean recordsRoute;

	public RecordWorkout() {
		super(R.layout.recordworkout, R.string.recordWorkout);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, RecordWorkout.class);
	}

	/**
	 * With forwardResult set, the result this screen sets goes to whoever started startedFrom.
	 */
	public static void show(boolean forwardResult, Activity startedFrom) {
		Intent intent = createIntent(startedFrom);
		if (forwardResult) {
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}
		startedFrom.startActivity(intent);
	}

	public static void show(int requestCode, Activity startedFrom) {
		startedFrom.startActivityForResult(createIntent(startedFrom), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		// The sensor bar is created only here and torn down in onDestroy; a null bar is how
		// onResume and onDestroy tell that setupViews never ran.
		sensorBar = new MMFSensorBar(this);
		sensorBar.setupView(findViewById(R.id.lRecordWorkoutSensorBar));

		timeText = (TextView) findViewById(R.id.tvRecordTime);
		distanceText = (TextView) findViewById(R.id.tvRecordDistance);
		pausedText = (TextView) findViewById(R.id.tvRecordPaused);
		int[] cellIds = { R.id.lRecordCell1, R.id.lRecordCell2 };
		for (int i = 0; i < cellIds.length; i++) {
			// Copied to a final local so each click listener opens the selector for its own cell's
			// key.
			final String cellKey = CELL_KEYS[i];
			View cell = findViewById(cellIds[i]);
			cellNames[i] = (TextView) cell.findViewById(R.id.tvCellName);
			cellValues[i] = (TextView) cell.findViewById(R.id.tvCellValue);
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StatsSelector.show(cellKey, REQUEST_STATS_SELECTOR, RecordWorkout.this);
				}
			});
		}

		Button stopButton = (Button) findViewById(R.id.btnRecordStop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				promptStop();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorBar == null) {
			return; // setupViews did not run
		}
		// Read again on every resume; a null getForRoutes counts as no route, which turns
		// auto-pause off.
		recordsRoute = Boolean.TRUE.equals(WorkoutManager.getUsersWorkoutActivity(this).getForRoutes());
		// Starting from the current distance and the current time means the first refresh sees no
		// movement, and a pause needs a full AUTO_PAUSE_MILLIS after the resume.
		lastMeters = StatsDataManager.getInstance().getTotalDistanceMeters();
		lastMoveTime = SystemClock.elapsedRealtime();
		sensorBar.updateSensorIcons();
		// Uses post rather than postDelayed, so the display is filled at once instead of a second
		// later.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		// Stops the refresh loop; without this the runnable would keep running every second while
		// the screen is hidden.
		handler.removeCallbacks(refresh);
		// Auto-pause is judged only while this screen shows, so its pause ends with it: a run
		// made with the screen off counts.
		RecordTimer.getInstance().resume();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (sensorBar != null) {
			sensorBar.tearDownView();
		}
		super.onDestroy();
	}

	/**
	 * Back keeps the workout recording and returns to the Dashboard.
	 */
	@Override
	public void onBackPressed() {
		// Unlike stopWorkout, nothing here stops the timer or the GPS service; the Dashboard is
		// opened explicitly before this screen finishes.
		Dashboard.show(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops the item with this id from the menu the base class built; returning
		// hasVisibleItems keeps an empty menu from showing.
		menu.removeItem(-100663293);
		return menu.hasVisibleItems();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cell choice comes back as the cell's key and the chosen cell id, which is stored as a
		// long under that key (a missing id is stored as 0). The display then redraws without
		// waiting for the next tick.
		if (requestCode == REQUEST_STATS_SELECTOR && resultCode == Activity.RESULT_OK) {
			UserInfo.setUserInfoDataLong(data.getStringExtra(StatsSelector.CELL_KEY), data.getIntExtra(StatsSelector.CELL_ID, 0));
			updateDisplay();
		} else {
			checkActivityResult(resultCode, data);
		}
	}

	/**
	 * Auto-pause acts only when useAutoPause is on, a workout is recording and the activity
	 * records a route; otherwise every refresh resumes the timer. For example, if the distance
	 * sits at 1200 m since a refresh at 50000 ms, the refresh at 60000 ms finds 10000 ms gone and
	 * pauses. The next refresh that reads more than 1200 m resumes the timer.
	 */
	private void updateDisplay() {
		RecordTimer timer = RecordTimer.getInstance();
		float meters = StatsDataManager.getInstance().getTotalDistanceMeters();
		if (UserInfo.getUserInfoDataBoolean("useAutoPause") && RecordTimer.isRecordingWorkout() && recordsRoute) {
			long now = SystemClock.elapsedRealtime();
			if (meters > lastMeters) {
				lastMoveTime = now;
				timer.resume();
			} else if (now - lastMoveTime >= AUTO_PAUSE_MILLIS) {
				timer.pause();
			}
		} else {
			timer.resume();
		}
		// Stored on every refresh, paused or not, so movement is always judged against the
		// previous reading only.
		lastMeters = meters;

		timeText.setText(timer.getDisplayTime());
		distanceText.setText(distanceFormat.format(meters));
		pausedText.setVisibility(timer.isPaused() ? View.VISIBLE : View.GONE);
		for (int i = 0; i < CELL_KEYS.length; i++) {
			// When the stored id gives no cell (null), the default for that position is used
			// instead.
			DataCellFactory.DataCellEnum cell = DataCellFactory.getDataCellEnum((int) UserInfo.getUserInfoDataLong(CELL_KEYS[i]));
			if (cell == null) {
				cell = DEFAULT_CELLS[i];
			}
			cellNames[i].setText(getCellName(cell));
			cellValues[i].setText(getCellValue(cell, meters, timer));
		}
	}

	/**
	 * Speed and pace get a name in the user's units; every other cell shows its own getName.
	 */
	private String getCellName(DataCellFactory.DataCellEnum cell) {
		boolean english = UserInfo.isEnglishUnits();
		switch (cell) {
			case CORE_SPEED:
				return getString(english ? R.string.speedMph : R.string.speedKph);
			case CORE_PACE:
				return getString(english ? R.string.paceMinPerMile : R.string.paceMinPerKm);
			default:
				return cell.getName();
		}
	}

	/**
	 * The cell's value so far; dashes until there is one. No sensor sends data to the recording,
	 * so the sensor cells stay at dashes.
	 */
	private String getCellValue(DataCellFactory.DataCellEnum cell, float meters, RecordTimer timer) {
		// Works from the timer's total seconds and the total meters, using miles or kilometres as
		// the user has set. For example, 5000 m in 1500 s (metric) gives a speed of 5000 / 1000 *
		// 3600 / 1500 = 12.0, and a pace of round(1500 * 1000 / 5000) = 300 s, shown as "5:00".
		long seconds = timer.getTotalSeconds();
		double unitMeters = UserInfo.isEnglishUnits() ? Utils.METERS_PER_MILE : 1000;
		switch (cell) {
			case CORE_DURATION:
				return timer.getDisplayTime();
			case CORE_DISTANCE:
				return distanceFormat.format(meters);
			case CORE_SPEED:
				// With zero seconds the division cannot be made, so speed falls through to the
				// dashes.
				if (seconds > 0) {
					return String.format(Locale.getDefault(), "%.1f", meters / unitMeters * 3600 / seconds);
				}
				break;
			case CORE_PACE:
				// Pace divides by the meters, so it needs some distance before it can show a
				// value.
				if (meters > 0) {
					long pace = Math.round(seconds * unitMeters / meters);
					return String.format(Locale.getDefault(), "%d:%02d", pace / 60, pace % 60);
				}
				break;
			case CORE_CALORIES:
				// A null calorie count from the timer also ends at the dashes.
				Integer calories = timer.getCalories(meters);
				if (calories != null) {
					return calories.toString();
				}
				break;
			default:
				break;
		}
		// Every case that breaks out of the switch ends here, including cells that have no value
		// on this screen.
		return getString(R.string.dashes);
	}

	private void promptStop() {
		// Stopping needs a Yes; No dismisses the dialog and changes nothing.
		new AlertDialog.Builder(this)
				.setMessage(R.string.stopWorkoutConfirm)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopWorkout();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * Ends the recording and hands it to RecordFinish under the recording's local id, which keys
	 * its time series.
	 */
	private void stopWorkout() {
		// The recording and the GPS service are stopped first; the summary below is then read from
		// the timer and stats as they stand at that point.
		WorkoutUtils.StopWorkout.stopWorkout();
		GpsManager.getInstance().stopService(this);

		WorkoutActivity workoutActivity = WorkoutManager.getUsersWorkoutActivity(this);
		WorkoutInfo workoutInfo = recordedWorkoutInfo(this);
		StatsDataManager stats = StatsDataManager.getInstance();

		// A route workout where fewer than half of the locations were good enough to use
		boolean badGps = Boolean.TRUE.equals(workoutActivity.getForRoutes()) && stats.getPointUsageAverage() < 50;
		new RecordSettingsStorage().setShowLearnMoreGps(badGps); // for the later finish screen
		// The result the recording was started for (Dashboard's) passes on to the finish screen.
		startActivity(RecordFinish.createIntent(workoutInfo, workoutActivity, badGps, this).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		// Finishing takes this screen off the stack, so a stopped recording is not left beneath
		// the finish screen.
		finish();
	}

	/** The last recording, under its local id, which keys its time series, on the route chosen for it if any. */
	public static WorkoutInfo recordedWorkoutInfo(Context context) {
		// Reads only the shared RecordTimer, StatsDataManager and WorkoutRouteManager, so it works
		// for any Context outside this screen too.
		RecordTimer timer = RecordTimer.getInstance();
		float meters = StatsDataManager.getInstance().getTotalDistanceMeters();
		WorkoutActivity workoutActivity = WorkoutManager.getUsersWorkoutActivity(context);

		WorkoutInfo workoutInfo = new WorkoutInfo();
		workoutInfo.setLocalId(SaveManager.getLocalId());
		workoutInfo.setActivityTypeId(workoutActivity.getActivityId());
		workoutInfo.setParentWorkoutTypeId(workoutActivity.getParentActivityTypeId());
		workoutInfo.setPrivacy(WorkoutManager.getSavedWorkoutPrivacy());
		workoutInfo.setStartTime(new DateTime(timer.getStartTime()));
		workoutInfo.setEndTime(new DateTime(timer.getEndTime()));
		workoutInfo.setTimeTaken((int) timer.getTotalSeconds());
		// Distance is stored in miles, using Utils.METERS_PER_MILE. For example, 5 miles in 2400 s
		// gives a pace of 2400 / 60 / 5 = 8.0 minutes per mile and a speed of 5 * 3600 / 2400 =
		// 7.5.
		double miles = meters / Utils.METERS_PER_MILE;
		workoutInfo.setDistance(miles);
		// Pace and speed are set only when both distance and time are above zero; otherwise they
		// stay as a new WorkoutInfo has them.
		if (miles > 0 && timer.getTotalSeconds() > 0) {
			workoutInfo.setAvgPace((float) (timer.getTotalSeconds() / 60.0 / miles));
			workoutInfo.setAvgSpeed((float) (miles * 3600 / timer.getTotalSeconds()));
		}
		workoutInfo.setCaloriesBurned(timer.getCalories(meters));
		WorkoutRouteManager chosenRoute = WorkoutRouteManager.getInstance();
		// A route id of 0 is treated as no route chosen, and the route fields are then left unset.
		if (chosenRoute.getRouteId() != 0) {
			workoutInfo.setRouteId(chosenRoute.getRouteId());
			workoutInfo.setRouteKey(chosenRoute.getRouteKey());
		}
		return workoutInfo;
	}
}
