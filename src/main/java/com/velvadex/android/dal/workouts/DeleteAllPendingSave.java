/*
 * Ignores the saves passed in and reads the full list from the database when the work runs, then
 * hands it to DeletePendingSave's deletion.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

/**
 * Deletes every pending save, each with its workout info, as DeletePendingSave does for one.
 */
class DeleteAllPendingSave extends DeletePendingSave {

	private WorkoutDatabase database;

	public DeleteAllPendingSave(Context context) {
		super(context);
		database = WorkoutDatabase.getInstance(context);
	}

	@Override
	protected Void doInBackground(PendingSave... params) {
		return super.doInBackground(database.getPendingSaves().toArray(new PendingSave[0]));
	}
}
