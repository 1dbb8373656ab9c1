/*
 * Starting point for saving workouts. Each public call builds a task (SaveRequest, SavePending,
 * GetPendingSaves or a delete task) with the application context, sets its feedback and callback,
 * starts it, and returns save and fetch tasks as a Retriever. Feedback hears saveStarted and
 * saveFinished around each save, and the callback gets the final response. The class also holds a
 * static per-user local workout id, the Result codes, response types and callback interfaces.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.api.data.PhotoInfo;
import com.velvadex.android.common.UserSpecificId;
import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.Retriever;

import java.util.ArrayList;
import java.util.List;

public class SaveManager {

    /**
     * One holder shared by every SaveManager, under the key "workoutId".
     */
    protected static UserSpecificId userWorkoutId = new UserSpecificId(
            "workoutId");

    /**
     * Draws again whenever the random value is 0, so 0 is never returned as a local id.
     */
    public static long updateLocalId() {
        long ret;
        do {
            ret = userWorkoutId.randomizeAndGet();
        } while (ret == 0);
        return ret;
    }

    /**
     * Reads the current id without drawing a new one.
     */
    public static long getLocalId() {
        return userWorkoutId.get();
    }

    private Context appContext;

    public SaveManager(Context ctx) {
        // Keeps the application context, so tasks that outlive the caller don't hold the context
        // that was passed in.
        appContext = ctx.getApplicationContext();
    }

    public Retriever<?, ?, ?> createOrUpdateWorkoutInfo(WorkoutInfo workoutInfo_,
            String saveUser_, String savePassword_, boolean manual_,
            int routeType_, List<PhotoInfo> photoInfo_, RunRating rating,
            SaveProcessFeedback feedback_, SaveRequestCallback callback_) {
        // All data, feedback and callback are set before execute starts the task.
        SaveRequest saveRequest = new SaveRequest(appContext);

        saveRequest.addWorkoutInfo(workoutInfo_, saveUser_, savePassword_,
                manual_, routeType_);
        saveRequest.addPhotoInfo(photoInfo_);
        saveRequest.addRatingInfo(rating);

        saveRequest.setSaveFeedbackCall(feedback_);
        saveRequest.setCallback(callback_);
        saveRequest.execute();
        // The running task is returned so the caller holds a handle to it.
        return saveRequest;
    }

    public void deleteAllPendingWorkouts() {
        // Fire and forget: nothing reports when the delete is done.
        new DeleteAllPendingSave(appContext).execute();
    }

    public void deletePendingSave(PendingSave pendingSave) {
        DeletePendingSave delPendingSave = new DeletePendingSave(appContext);
        delPendingSave.execute(pendingSave);
    }

    public long getPendingWorkoutCount() {
        // Runs the count query on the calling thread, not in a task.
        WorkoutDatabase workoutDatabase = WorkoutDatabase.getInstance(appContext);
        return workoutDatabase.getPendingSaveCount();
    }

    public Retriever<?, ?, ?> getPendingSaves(GetPendingSavesCallback callback) {
        GetPendingSaves saves = new GetPendingSaves(appContext);
        saves.setCallback(callback);
        saves.execute();
        return saves;
    }

    public List<PendingSave> getPendingSavesBlocking() {
        // Calls retrieveData directly with a null argument, so the query runs on the calling
        // thread and the result is returned without a callback.
        return new GetPendingSaves(appContext).retrieveData(null);
    }

    public Retriever<?, ?, ?> savePendingWorkout(PendingSave pendingSave,
            SaveRequestCallback endCallback) {
        // Same save with no progress feedback.
        return savePendingWorkout(pendingSave, endCallback, null);
    }

    public Retriever<?, ?, ?> savePendingWorkout(PendingSave pendingSave,
            SaveRequestCallback endCallback, SaveProcessFeedback feedback) {
        SaveRequest request = new SaveRequest(appContext);
        request.setSaveFeedbackCall(feedback);
        request.setCallback(endCallback);
        // Builds the request from an already stored PendingSave instead of from separate workout
        // parts.
        request.addPendingSaveInfo(pendingSave);
        request.execute();
        return request;
    }

    public Retriever<?, ?, ?> saveAllPendingWorkouts(
            SavePendingRequestCallback endCallback) {
        return saveAllPendingWorkouts(endCallback, null);
    }

    public Retriever<?, ?, ?> saveAllPendingWorkouts(
            SavePendingRequestCallback endCallback, SaveProcessFeedback feedback) {
        SavePending savePendingRequest = new SavePending(appContext);
        savePendingRequest.setSaveFeedbackCall(feedback);
        savePendingRequest.setCallback(endCallback);
        savePendingRequest.execute();
        return savePendingRequest;
    }

    /**
     * @return true if the current localId is currently being save.
     */
    public boolean isCurrentlySaving(Long localId) {
        // Asks SaveProcess whether a save with this local id is running.
        return SaveProcess.isCurrentlySaving(localId);
    }

    /**
     * UNKNOWN and ALREADY_IN_PROGRESS both carry errorId 0, so an errorId doesn't always name one
     * Result; compare the constants themselves.
     */
    public static enum Result {
        /**
         * The default value.
         */
        UNKNOWN(0),
        /**
         * already saving
         */
        ALREADY_IN_PROGRESS(0),
        /**
         * failed to add record to database with the given entity
         */
        FAILED_CAN_NOT_ADD_RECORD_TO_DATABASE(1),
        /**
         * failed to edit record given that the record does not exist
         */
        FAILED_WORKOUT_DOES_NOT_EXIST_IN_DB(2),
        /**
         * Upload failures, with error ids 3 to 6.
         */
        FAILED_NO_NETWORK(3),
        FAILED_EXCEPTION(4),
        FAILED_HTTP_ERROR(5),
        FAILED_SERVER_ERROR(6),
        /**
         * the save was successful
         */
        SAVED(7);

        private int errorId = 0;

        Result(int errorId_) {
            errorId = errorId_;
        }

        public int getErrorId() {
            return errorId;
        }
    }

    public interface SaveProcessFeedback {
        /**
         * A feedback method called just before the save is started
         */
        void saveStarted(PendingSave pendingSave);

        /**
         * Called when the save is finished
         * 
         * @param response
         */
        void saveFinished(SaveResponse response);
    }

    /**
     * Outcome of one save; until a result is set it stays UNKNOWN.
     */
    public static class SaveResponse {

        private Result savedResult = Result.UNKNOWN;
        private WorkoutInfo savedWorkoutInfo;

        protected SaveResponse() {

        }

        protected SaveResponse(WorkoutInfo workoutInfo_, Result result_) {
            savedResult = result_;
            savedWorkoutInfo = workoutInfo_;
        }

        /**
         * @return the result
         */
        public Result getResult() {
            return savedResult;
        }

        /**
         * @return the savedWorkoutInfo
         */
        public WorkoutInfo getSavedWorkoutInfo() {
            return savedWorkoutInfo;
        }

        public void setResult(Result result) {
            savedResult = result;
        }

        public void setSavedWorkoutInfo(WorkoutInfo workoutInfo) {
            savedWorkoutInfo = workoutInfo;
        }

        /**
         * True only for SAVED; ALREADY_IN_PROGRESS and UNKNOWN count as not successful.
         */
        public boolean isSuccess() {
            return getResult() == Result.SAVED;
        }
    }

    /**
     * Totals for a batch of pending saves, with one SaveResponse per workout tried.
     */
    public static class SavePendingResponse {
        private int saved;
        private int failed;
        private List<SaveResponse> savedResponses;

        protected SavePendingResponse(int saved_, int failed_,
                List<SaveResponse> savedResponses_) {
            saved = saved_;
            failed = failed_;
            // Copies the given list, so later changes to the caller's list don't show here; a null
            // list throws on size(). getSavedResponses returns this copy itself.
            savedResponses = new ArrayList<SaveResponse>(
                    savedResponses_.size());
            savedResponses.addAll(savedResponses_);
        }

        /**
         * Get the number that were successfully saved
         * 
         * @return
         */
        public int getNumberSaved() {
            return saved;
        }

        /**
         * get the number that failed to save
         * 
         * @return
         */
        public int getNumberFailed() {
            return failed;
        }

        /**
         * When saving pending workouts, return a list
         * 
         * @return
         */
        public List<SaveResponse> getSavedResponses() {
            return savedResponses;
        }
    }

    /**
     * Callback for when you are done saving.
     * 
     */
    public static interface SaveRequestCallback extends
            ResponseCallback<SaveResponse> {
    }

    /**
     * Fixes ResponseCallback to the batch response type used by saveAllPendingWorkouts.
     */
    public static interface SavePendingRequestCallback extends
            ResponseCallback<SavePendingResponse> {
    }

    /**
     * Fixes ResponseCallback to the list of pending saves delivered by getPendingSaves.
     */
    public static interface GetPendingSavesCallback extends
            ResponseCallback<List<PendingSave>> {
    }
}
