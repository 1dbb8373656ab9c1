/*
 * The Void parameter is ignored. The list comes from WorkoutDatabase.getPendingSaves, with each
 * save's workout info refreshed, and is empty when the query itself fails.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.dal.Retriever;

import java.util.List;

/**
 * Loads every pending save from the local database.
 */
class GetPendingSaves extends Retriever<Void, List<PendingSave>, SaveManager.GetPendingSavesCallback> {

	private WorkoutDatabase database;

	public GetPendingSaves(Context context) {
		database = WorkoutDatabase.getInstance(context);
	}

	@Override
	protected List<PendingSave> retrieveData(Void params) {
		return database.getPendingSaves();
	}
}
