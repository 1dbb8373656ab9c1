package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.os.Handler;

import com.velvadex.android.api.data.PhotoInfo;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.workouts.SaveManager.Result;
import com.velvadex.android.dal.workouts.SaveManager.SaveProcessFeedback;
import com.velvadex.android.dal.workouts.SaveManager.SaveRequestCallback;
import com.velvadex.android.dal.workouts.SaveManager.SaveResponse;

import java.util.List;

/**
 * Manages API calls to save a workout to the server.
 * Commits the workout data to the local database and then hands it to the SaveProcess for saving to the server
 */
class SaveRequest extends Retriever<Void, SaveResponse, SaveRequestCallback> {

	private Context appContext = null;
	private WorkoutDatabase database = null;
	private String addUser = null;
	private String addPassword = null;
	private boolean addIsManual = false;
	private WorkoutInfo addWorkoutInfo = null;
	private Integer addRouteType = null;
	private PendingSave addPendingSave = null;
	private List<PhotoInfo> addPhotoInfo = null;
	private RunRating addRating = null;
	
	private SaveProcessFeedback feedbackCall = null;
	private Handler callbackHandler = null;

	/**
	 * The constructor of the SaveRequest
	 * 
	 * @param appContext The application context
	 */
	public SaveRequest(Context appContext) {
		// The application context is kept so that this asynchronous work does not hold on to an
		// activity.
		this.appContext = appContext.getApplicationContext();
		database = WorkoutDatabase.getInstance(this.appContext);
	}

	/**
	 * Adds a workout info object to this save request
	 * 
	 * @param workoutInfo The WorkoutInfo object
	 * @param saveUser The user's name
	 * @param savePassword The user's password
	 * @param isManual True if this is a manual workout
	 * @param routeType The type of route the user took during this workout
	 */
	public void addWorkoutInfo(WorkoutInfo workoutInfo, String saveUser, String savePassword, boolean isManual, int routeType) {
		// These values are used only when no pending save was added. A pending save passed in
		// brings its own user, password and settings.
		addUser = saveUser;
		addPassword = savePassword;
		addIsManual = isManual;
		addRouteType = routeType;
		addWorkoutInfo = workoutInfo;
	}

	/**
	 * The rating is copied into the pending save only when a new save record is being built.
	 */
	public void addRatingInfo(RunRating rating) {
		addRating = rating;
	}

	/**
	 * Adds a pending save object to this save request
	 * 
	 * @param pendingSave The PendingSave object
	 */
	public void addPendingSaveInfo(PendingSave pendingSave) {
		addPendingSave = pendingSave;
	}

	/**
	 * Retrieves data from the database and saves it to the server. Called asnchronously
	 */
	@Override
	protected SaveResponse retrieveData(Void data) {
		return saveDataToServer();
	}

	/**
	 * Contains the actual code for saving a workout to the database, and then to the server
	 * 
	 * @return The save response from the SaveProcess
	 */
	protected SaveResponse saveDataToServer() {
		SaveResponse result = null;
		
		// 1.  Save the workout to the local database (NOTE: a workout info record MUST exist in the local database, otherwise the entire save process will fail)
		// ==========================================
		if (addPendingSave != null) {
			// An added pending save wins, and its own workout info replaces any that was added
			// directly.
			addWorkoutInfo = addPendingSave.getWorkoutInfo();
		}
		else {
			// set up initial save record to begin the save process
			if (addWorkoutInfo.getId() != null) {
				// Loading from the database should happen in the 1st sync attempt.  If the work info already has a local (or server id) this is likely a retry attempt
				addPendingSave = database.getPendingSaveByWorkoutInfo(addWorkoutInfo);
			}
			// A stored pending save is reused so that a retry updates it instead of adding a
			// second record.
			if (addPendingSave == null) {
				addPendingSave = new PendingSave();
			}
			addPendingSave.setWorkoutInfo(addWorkoutInfo);
			addPendingSave.setSaveUser(addUser);
			addPendingSave.setSavePassword(addPassword);
			addPendingSave.setManual(addIsManual);
			addPendingSave.setRouteType(addRouteType);
			addPendingSave.setPhotoInfo(addPhotoInfo);
			addPendingSave.setRunRating(addRating);
		}

		// The local id must be set before the database writes and before SaveProcess, which keys
		// its in-progress list and its route and time series lookups on it.
		if(addWorkoutInfo.getLocalId() == null){
			addWorkoutInfo.setLocalId(SaveManager.updateLocalId());
		}
		
		// Records stored by an earlier attempt are kept if this attempt's write fails.
		boolean pendingSaveStored = addPendingSave.getId() != null;
		boolean workoutInfoStored = addWorkoutInfo.getId() != null;
		// make sure some of the required fields are set.  We don't check all fields just to keep it easier and faster but we should make sure at least we have a workout info object with some data in it
		if (((database.saveWorkoutInfo(addWorkoutInfo)) == 0)
				|| (database.savePendingSave(addPendingSave) == 0)) {
			// Cleanup if were not able to save the existing record
			if (addPendingSave.getId() != null && !pendingSaveStored) {
				// A record that this attempt added is removed, so no half-written save is left
				// behind for later syncs.
				database.deletePendingSave(addPendingSave);
			}
			if (addWorkoutInfo.getId() != null && !workoutInfoStored) {
				database.deleteWorkoutInfoByLocalId(addWorkoutInfo.getLocalId());
			}
			result = new SaveResponse(addWorkoutInfo, Result.FAILED_CAN_NOT_ADD_RECORD_TO_DATABASE);
		}
		else {
			// 2. Save the workout to the server
			// ==========================================
			// Perform the actual save
			if (feedbackCall != null) {
				// update the application layer before we process the save
				callbackHandler.post(new PreSaveListener(feedbackCall, addPendingSave));
			}
			// This runs on the retriever's thread. Feedback goes through callbackHandler, which is
			// set only together with feedbackCall.
			SaveProcess saveProcess = new SaveProcess();
			result = saveProcess.saveWorkout(appContext, addPendingSave);
			if (feedbackCall != null) {
				// update the application layer after the save completed
				callbackHandler.post(new PostSaveListener(feedbackCall, result));
			}
		}

		return result;
	}

	/**
	 * Add photo information to be saved along with this workout
	 * 
	 * @param photoInfo The list of PhotoInfo objects
	 */
	public void addPhotoInfo(List<PhotoInfo> photoInfo) {
		addPhotoInfo = photoInfo;
	}

	/**
	 * Set the feedback callback listener that will receive call back information
	 * 
	 * @param callFeedback The feedback object to be used
	 */
	public void setSaveFeedbackCall(SaveProcessFeedback callFeedback) {
		feedbackCall = callFeedback;
		// A Handler built with no Looper binds to the calling thread. This must therefore be
		// called on a thread with a Looper, and the feedback runs there.
		callbackHandler = new Handler();
	}

}
