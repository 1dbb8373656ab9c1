/*
 * Gathers the workout data operations in one class. Static methods keep the activity type and
 * privacy chosen for the next recording as keys in UserInfo, with run and public as defaults.
 * Instance methods use the application context to build retrievers and database calls. The
 * blocking ones return their result directly. The others start a Retriever with the caller's
 * callback and hand it back.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.storage.UserInfo;

import java.util.List;

/**
 * Entry point to the workout data: activity types (bundled), the activity type and privacy chosen
 * for the next recording, recently used types, time series and the workouts kept on the handset.
 */
public class WorkoutManager {

	/**
	 * UserInfo keys; the activity is stored as its id, the privacy as its enum name.
	 */
	private static final String SAVED_WORKOUT_ACTIVITY = "savedWorkoutActivityId";
	private static final String SAVED_WORKOUT_PRIVACY = "savedWorkoutPrivacy";
	/** The activity type of a user who has chosen none yet: run, which records a route. */
	private static final int DEFAULT_WORKOUT_ACTIVITY = 16;

	/**
	 * Typed callbacks for the retrievers this class starts.
	 */
	public interface WorkoutActivityCallback extends ResponseCallback<WorkoutActivity> {
	}

	public interface WorkoutActivityListCallback extends ResponseCallback<List<WorkoutActivity>> {
	}

	public interface WorkoutInfoCallback extends ResponseCallback<WorkoutInfo> {
	}

	public interface TimeSeriesListCallback extends ResponseCallback<List<TimeSeries>> {
	}

	public interface DeleteWorkoutCallback extends ResponseCallback<Boolean> {
	}

	public interface WorkoutsListCallback extends ResponseCallback<WorkoutsList> {
	}

	/**
	 * The activity type chosen for the next recording, or run when none was chosen.
	 */
	public static WorkoutActivity getSavedWorkoutActivity() {
		WorkoutActivityRetriever retriever = new WorkoutActivityRetriever(UserInfo.getContext());
		// An id of 0 or less means nothing was saved, so the lookup is skipped. A saved id with no
		// bundled type also falls back, e.g. 0 leads to the run lookup.
		long id = UserInfo.getUserInfoDataLong(SAVED_WORKOUT_ACTIVITY);
		WorkoutActivity result = id > 0 ? retriever.retrieveData((int) id) : null;
		return result != null ? result : retriever.retrieveData(DEFAULT_WORKOUT_ACTIVITY);
	}

	/**
	 * Ignores the context and returns the same as getSavedWorkoutActivity.
	 */
	public static WorkoutActivity getUsersWorkoutActivity(Context context) {
		return getSavedWorkoutActivity();
	}

	public static void saveWorkoutActivity(WorkoutActivity workoutActivity) {
		UserInfo.setUserInfoDataLong(SAVED_WORKOUT_ACTIVITY, workoutActivity.getActivityId());
	}

	/**
	 * A route is recorded next: the chosen activity type is kept if it records routes, else run.
	 */
	public static void ensureSavedWorkoutActivityForRoutes() {
		WorkoutActivity workoutActivity = getSavedWorkoutActivity();
		// A null forRoutes flag counts as not recording routes, so the default replaces it.
		if (workoutActivity.getForRoutes() == null || !workoutActivity.getForRoutes()) {
			UserInfo.setUserInfoDataLong(SAVED_WORKOUT_ACTIVITY, DEFAULT_WORKOUT_ACTIVITY);
		}
	}

	/**
	 * Keeps the privacy chosen on the finish screen for the next workout.
	 */
	public static void saveWorkoutPrivacy(WorkoutPrivacy privacy) {
		UserInfo.setUserInfoDataString(SAVED_WORKOUT_PRIVACY, privacy.name());
	}

	/**
	 * The privacy of the next workout: the one last chosen on the finish screen, else public.
	 */
	public static WorkoutPrivacy getSavedWorkoutPrivacy() {
		String name = UserInfo.getUserInfoDataString(SAVED_WORKOUT_PRIVACY);
		// Enum valueOf throws IllegalArgumentException for a stored name that no longer matches a
		// constant, so renaming a constant affects saved values.
		return name == null ? WorkoutPrivacy.PUBLIC : WorkoutPrivacy.valueOf(name);
	}

	/**
	 * The mets of the activity type at each speed (mph), slowest first.
	 */
	public static List<MetsSpeedInfo> getMetsSpeedByWorkoutActivityType(Context context, int activityId) {
		return WorkoutActivityDatabase.getInstance().getMetsSpeedInfoByWorkoutActivityTypeId(activityId);
	}

	private Context appContext;

	public WorkoutManager(Context context) {
		// Holds the application context, so a manager built from a screen does not keep that
		// screen alive.
		appContext = context.getApplicationContext();
	}

	public WorkoutActivity getWorkoutActivityBlocking(int activityId) {
		// Runs the lookup on the calling thread.
		return new WorkoutActivityRetriever(appContext).retrieveData(activityId);
	}

	/**
	 * @param recent true for the recently used types, false for all
	 */
	public List<WorkoutActivity> getWorkoutActivitiesBlocking(boolean recent) {
		return new WorkoutActivityListRetriever(appContext).retrieveData(recent);
	}

	public void updateRecentWorkoutActivity(WorkoutActivity workoutActivity) {
		// Starts the update and returns without waiting or reporting a result.
		new UpdateRecentActivityById(appContext).execute(workoutActivity.getActivityId());
	}

	public void deleteTimeSeries(long localId) {
		WorkoutDatabase.getInstance(appContext).deleteTimeSeries(localId);
	}

	/**
	 * The workout, from the handset when it is kept there, else from the server.
	 */
	public Retriever<?, ?, ?> getWorkoutInfo(Long workoutId, WorkoutInfoCallback callback) {
		WorkoutInfoRetriever retriever = new WorkoutInfoRetriever(appContext);
		retriever.setCallback(callback);
		retriever.execute(workoutId);
		return retriever;
	}

	/**
	 * A page of the signed-in user's workouts, newest first: the handset's, topped up from the
	 * server's list. A refresh first drops the handset's copies of the server's workouts.
	 */
	public Retriever<?, ?, ?> getWorkouts(int page, boolean refresh, WorkoutsListCallback callback) {
		// The user id is read when this is called; it is passed to the retriever, which uses it
		// for the request.
		WorkoutsListRetriever retriever = new WorkoutsListRetriever(appContext, UserInfo.getUserIdAsLong());
		retriever.setForceRefresh(refresh);
		retriever.setCallback(callback);
		retriever.execute(page);
		return retriever;
	}

	/**
	 * Deletes the workout on the server, then on the handset.
	 */
	public Retriever<?, ?, ?> deleteWorkout(WorkoutInfo workoutInfo, DeleteWorkoutCallback callback) {
		DeleteWorkoutInfo retriever = new DeleteWorkoutInfo(appContext);
		retriever.setCallback(callback);
		retriever.execute(workoutInfo);
		return retriever;
	}

	/**
	 * Removes the workouts the server has from the handset, as on logout.
	 */
	public void deleteWorkoutInfoFromHandset() {
		// Started without a callback; callers get no completion or error signal.
		new RemoveUserWorkoutsFromPhone(appContext).execute();
	}
}
