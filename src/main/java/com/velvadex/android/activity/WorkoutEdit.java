/*
 * Collects a hand-entered workout from the form fields, builds a WorkoutInfo from them and returns
 * RESULT_OK to the caller. setupViews fills the two buttons from the user's default activity type
 * and a freshly constructed DateTime. The activity button goes out to WorkoutActivities and comes
 * back through onActivityResult; the date button goes through a DatePickerDialog. Both update
 * workoutActivity and start in place. save reads every field only when the save button is pressed,
 * so nothing is checked before then.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.activity.format.WorkoutNameFormat;
import com.velvadex.android.common.CalorieCalculator;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.UserInfo;

/**
 * Logs a workout by hand: activity type, day, duration, distance, name and notes. Save hands it
 * to SaveManager as a manual workout (the handset's database, then the server) and closes.
 */
public class WorkoutEdit extends MMFBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the activity-type picker, matched again in onActivityResult.
	 */
	private static final int WORKOUT_ACTIVITY = 1;

	private WorkoutActivity workoutActivity;
	/**
	 * The workout's start day. The date picker changes this object in place, and save passes this
	 * same object to the WorkoutInfo.
	 */
	private DateTime start = new DateTime();
	private Button activityButton;
	private Button dateButton;

	public WorkoutEdit() {
		super(R.layout.workoutedit, R.string.logWorkout);
	}

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, WorkoutEdit.class), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		// The starting selection comes from WorkoutManager; the user can replace it through the
		// picker.
		workoutActivity = WorkoutManager.getUsersWorkoutActivity(this);
		activityButton = (Button) findViewById(R.id.btnWorkoutActivity);
		activityButton.setText(workoutActivity.getActivityTypeName());
		activityButton.setOnClickListener(this);
		dateButton = (Button) findViewById(R.id.btnWorkoutDate);
		dateButton.setText(start.getDisplayDate());
		dateButton.setOnClickListener(this);
		findViewById(R.id.btnSaveWorkout).setOnClickListener(this);
		((EditText) findViewById(R.id.etWorkoutDistance)).setHint(getString(R.string.distanceHint,
				getString(UserInfo.isEnglishUnits() ? R.string.mile : R.string.km)));
	}

	public void onClick(View v) {
		if (v == activityButton) {
			WorkoutActivities.show(WORKOUT_ACTIVITY, this);
		} else if (v == dateButton) {
			// The dialog opens on the current start date; picking a date overwrites start and the
			// button label.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					start.setDate(year, monthOfYear, dayOfMonth);
					dateButton.setText(start.getDisplayDate());
				}
			}, start.getYear(), start.getMonth(), start.getDay()).show();
		} else {
			// Any view other than the two buttons lands here. The save button is the only other
			// view registered with this listener.
			save();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// checkActivityResult runs first, and a true result skips the rest. Only a completed
		// picker result replaces workoutActivity.
		if (!checkActivityResult(resultCode, data) && requestCode == WORKOUT_ACTIVITY && resultCode == RESULT_OK) {
			workoutActivity = (WorkoutActivity) data.getSerializableExtra(WorkoutActivities.WORKOUT_ACTIVITY_EXTRA);
			activityButton.setText(workoutActivity.getActivityTypeName());
		}
	}

	private void save() {
		// Example: 1 h, 5 min and 30 s give 3600 + 300 + 30 = 3930 seconds.
		int seconds = getNumber(R.id.etWorkoutHours) * 3600 + getNumber(R.id.etWorkoutMinutes) * 60 + getNumber(R.id.etWorkoutSeconds);
		// A zero or negative total stops the save with a message and leaves the screen open.
		if (seconds <= 0) {
			Toast.makeText(this, R.string.workoutDurationMissing, Toast.LENGTH_LONG).show();
			return;
		}
		WorkoutInfo workoutInfo = new WorkoutInfo();
		workoutInfo.setActivityTypeId(workoutActivity.getActivityId());
		workoutInfo.setParentWorkoutTypeId(workoutActivity.getParentActivityTypeId());
		workoutInfo.setPrivacy(WorkoutManager.getSavedWorkoutPrivacy());
		workoutInfo.setStartTime(start);
		workoutInfo.setTimeTaken(seconds);
		// The distance is 0 when the field is blank or unparseable; distance, pace and speed are
		// then left unset.
		double distance = getDistance();
		if (distance > 0) {
			// Distance is stored in miles, so a metric entry is divided by
			// Utils.KILOMETERS_PER_MILE. Example: 3 miles in 1800 s give a pace of 1800 / 60 / 3 =
			// 10 minutes per mile and a speed of 3 * 3600 / 1800 = 6 miles per hour.
			double miles = UserInfo.isEnglishUnits() ? distance : distance / Utils.KILOMETERS_PER_MILE;
			workoutInfo.setDistance(miles);
			workoutInfo.setAvgPace((float) (seconds / 60.0 / miles));
			workoutInfo.setAvgSpeed((float) (miles * 3600 / seconds));
		}
		CalorieCalculator calorieCalculator = new CalorieCalculator(new UserManager().getUserSummaryCached(UserInfo.getUserIdAsLong()),
				workoutActivity, WorkoutManager.getMetsSpeedByWorkoutActivityType(this, workoutActivity.getActivityId()));
		// The meters value is read back after setDistance. It is null when no distance was set,
		// and 0 is then passed to the calculator.
		Double meters = workoutInfo.getDistanceMeters();
		workoutInfo.setCaloriesBurned(calorieCalculator.calculateCalories(meters == null ? 0 : meters.floatValue(), seconds));
		String notes = getFieldText(R.id.etWorkoutNotes);
		// Blank notes are stored as null rather than an empty string.
		workoutInfo.setNotes(Utils.isEmpty(notes) ? null : notes);
		String name = getFieldText(R.id.etWorkoutName);
		// A default name is built from the already-filled workoutInfo, so this step must come
		// after the activity type, date and distance are set.
		workoutInfo.setName(Utils.isEmpty(name) ? new WorkoutNameFormat().getNamePastTense(workoutInfo) : name);

		Integer routeType = workoutActivity.getRouteTypeId();
		// A null route type is sent as 0.
		new SaveManager(this).createOrUpdateWorkoutInfo(workoutInfo, UserInfo.getUserName(), UserInfo.getPassword(),
				true, routeType == null ? 0 : routeType, null, null, null, null);
		// The result is set and the screen closed as soon as the workout has been handed to
		// SaveManager.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Every field is trimmed, so input of only spaces counts as empty.
	 */
	private String getFieldText(int editTextId) {
		return ((EditText) findViewById(editTextId)).getText().toString().trim();
	}

	/**
	 * The distance entered, in the user's units; 0 when none.
	 */
	private double getDistance() {
		try {
			// An empty field also throws NumberFormatException, so a blank distance becomes 0.
			// Negative values parse, but save ignores any distance that is not above 0.
			return Double.parseDouble(getFieldText(R.id.etWorkoutDistance));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int getNumber(int editTextId) {
		return Utils.strToInt(getFieldText(editTextId));
	}
}
