/*
 * Links the finish screen to the save pipeline. The recording's local id comes from SaveManager. A
 * private preference holds the last local id that was saved or discarded, so a recording is
 * offered only once. createPendingWorkout and deletePendingSave both record that id first, then
 * upload the workout or delete its points.
 */
package com.velvadex.android.dal.workouts.pending;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvadex.android.activity.RecordWorkout;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.workouts.PendingWorkout;
import com.velvadex.android.dal.workouts.RunRating;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

/**
 * The later finish screen's view of the save pipeline: the recording just stopped is the not-ready
 * pending workout until it is saved through SaveManager or discarded.
 */
public class PendingWorkoutManager {

	/**
	 * Preference file and key for the local id of the last recording saved or discarded.
	 */
	private static final String PREFS = "pendingWorkouts";
	private static final String FINISHED_LOCAL_ID = "finishedLocalId";

	public interface CreatePendingWorkoutCallback {
		void onSuccess();

		void onFailed();
	}

	public interface DeletePendingWorkoutCallback {
		void onSuccess();

		void onFailed();
	}

	private final Context context;

	@Inject
	public PendingWorkoutManager(@ForApplication Context context) {
		this.context = context;
	}

	/** The stopped recording not yet saved or discarded, or null (blocking). */
	public PendingWorkout getNotReadyPendingWorkout() {
		long localId = SaveManager.getLocalId();
		// No pending workout when no recording exists (id 0), one is still running, or this id was
		// already handled. E.g. SaveManager id 7 with stored id 7 gives null.
		if (localId == 0 || RecordTimer.isRecordingWorkout() || prefs().getLong(FINISHED_LOCAL_ID, 0) == localId) {
			return null;
		}
		WorkoutInfo workoutInfo = RecordWorkout.recordedWorkoutInfo(context);
		// Without the user's weight the recording has no calories; the finish screen counts from 0.
		if (workoutInfo.getCaloriesBurned() == null) {
			workoutInfo.setCaloriesBurned(0);
		}
		return new PendingWorkout(workoutInfo);
	}

	/** Saves the ready workout locally and uploads it; SaveManager keeps it pending until that works. */
	public void createPendingWorkout(PendingWorkout pendingWorkout, WorkoutInfo workoutInfo, final CreatePendingWorkoutCallback callback) {
		// Marked first, so getNotReadyPendingWorkout stops returning it even while the upload is
		// still running.
		finish(workoutInfo.getLocalId());
		// A type with no route type id is sent as 0.
		Integer routeType = new WorkoutManager(context).getWorkoutActivityBlocking(workoutInfo.getActivityTypeId()).getRouteTypeId();
		// RunRating.valueOf throws if the badge reference names no RunRating constant.
		RunRating rating = pendingWorkout.getRatingBadgeRef() == null ? null : RunRating.valueOf(pendingWorkout.getRatingBadgeRef());
		new SaveManager(context).createOrUpdateWorkoutInfo(workoutInfo, UserInfo.getUserName(), UserInfo.getPassword(), false,
				routeType == null ? 0 : routeType, null, rating, null, new SaveManager.SaveRequestCallback() {
					@Override
					public void onDataReceived(SaveManager.SaveResponse data) {
						callback.onSuccess();
					}

					@Override
					public void onDataError(int response) {
						callback.onFailed();
					}
				});
	}

	/** Drops the recording and its points. */
	public void deletePendingSave(PendingWorkout pendingWorkout, DeletePendingWorkoutCallback callback) {
		// Marked before the points are deleted; success is always reported, since the delete gives
		// no result.
		finish(pendingWorkout.getWorkoutInfo().getLocalId());
		new WorkoutManager(context).deleteTimeSeries(pendingWorkout.getWorkoutInfo().getLocalId());
		callback.onSuccess();
	}

	private void finish(long localId) {
		// apply writes to disk in the background; reads in this process see the value at once.
		prefs().edit().putLong(FINISHED_LOCAL_ID, localId).apply();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
