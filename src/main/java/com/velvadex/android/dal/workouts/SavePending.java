/*
 * Reads the pending saves once, then sends each through a new SaveProcess in turn, on the thread
 * running retrieveData, and collects every SaveResponse. Feedback is posted to the main looper, so
 * it arrives on the main thread and may lag behind the loop.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.workouts.SaveManager.SavePendingRequestCallback;
import com.velvadex.android.dal.workouts.SaveManager.SavePendingResponse;
import com.velvadex.android.dal.workouts.SaveManager.SaveProcessFeedback;
import com.velvadex.android.dal.workouts.SaveManager.SaveResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every pending save to the server again, one after another, and counts what was saved.
 */
class SavePending extends Retriever<Void, SavePendingResponse, SavePendingRequestCallback> {

	private Context appContext;
	private SaveProcessFeedback feedbackCall;
	private Handler callbackHandler = new Handler(Looper.getMainLooper());

	public SavePending(Context context) {
		// Only the application context is kept, so a long run holds no activity.
		appContext = context.getApplicationContext();
	}

	/**
	 * The feedback, when given, is told on the main thread as each save starts and finishes.
	 */
	public void setSaveFeedbackCall(SaveProcessFeedback callFeedback) {
		feedbackCall = callFeedback;
	}

	@Override
	protected SavePendingResponse retrieveData(Void params) {
		List<SaveResponse> responses = new ArrayList<SaveResponse>();
		int saved = 0;
		for (PendingSave pendingSave : WorkoutDatabase.getInstance(appContext).getPendingSaves()) {
			if (feedbackCall != null) {
				callbackHandler.post(new PreSaveListener(feedbackCall, pendingSave));
			}
			SaveResponse response = new SaveProcess().saveWorkout(appContext, pendingSave);
			if (feedbackCall != null) {
				callbackHandler.post(new PostSaveListener(feedbackCall, response));
			}
			if (response.isSuccess()) {
				saved++;
			}
			responses.add(response);
		}
		// For example, three saves with two successes give 2 saved and 1 failed, plus all three
		// responses; with no pending saves both counts are 0.
		return new SavePendingResponse(saved, responses.size() - saved, responses);
	}
}
