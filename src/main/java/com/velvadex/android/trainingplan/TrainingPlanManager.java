/*
 * Saving a workout and clearing the session both return at once, with no effect, whatever
 * arguments they get.
 */
package com.velvadex.android.trainingplan;

import javax.inject.Inject;

/**
 * Training plans. The program holds none, so no session is open and no workout counts toward one.
 */
public class TrainingPlanManager {

	@Inject
	public TrainingPlanManager() {
	}

	public void saveWorkout(String referenceKey) {
	}

	public void clearCurrentSession(Object callback) {
	}
}
