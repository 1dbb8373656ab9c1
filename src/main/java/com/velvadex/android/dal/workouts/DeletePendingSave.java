/*
 * Deletes queued workout saves from the local workout database on a background thread. For each
 * given PendingSave it looks up the stored record by its WorkoutInfo and deletes that record. It
 * then deletes the WorkoutInfo only when the first delete reported a removed row. An entry with no
 * WorkoutInfo or no stored match is skipped.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.os.AsyncTask;

class DeletePendingSave extends AsyncTask<PendingSave, Void, Void>
{
	private WorkoutDatabase database;

	public DeletePendingSave(Context c)
	{
		this.database   = WorkoutDatabase.getInstance(c);
	}

	@Override
	protected Void doInBackground(PendingSave... params)
	{
		for (PendingSave pendingSave : params)
		{
			deleteSave(pendingSave);
		}
		return null;
	}

	protected void deleteSave(PendingSave pendingSave)
	{
		WorkoutInfo workoutInfo = pendingSave.getWorkoutInfo();
		if (workoutInfo != null)
		{
			PendingSave storedPendingSave = database.getPendingSaveByWorkoutInfo(workoutInfo);
			if (storedPendingSave != null)
			{
				int result = database.deletePendingSave(storedPendingSave);
				if (result > 0)
				{
					database.deleteWorkoutInfo(workoutInfo);
				}
			}
		}
	}
}
