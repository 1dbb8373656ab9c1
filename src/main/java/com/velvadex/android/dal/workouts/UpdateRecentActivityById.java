/*
 * Records a recent-activity entry in WorkoutDatabase for each non-null activity id it is given.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.dal.ExecutorTask;

class UpdateRecentActivityById extends ExecutorTask<Integer, Void, Void> {
		private Context appContext;
		private WorkoutDatabase database;

		public UpdateRecentActivityById( Context context ) {
			this.appContext = context.getApplicationContext();
			database = WorkoutDatabase.getInstance( appContext );
		}

		@Override
		protected Void onExecute(Integer... params) {
			// The time is read once, so every id in a single call gets the same time and null ids
			// are skipped.
			long now = System.currentTimeMillis();
			 
			for (Integer id: params) {
				if (id != null) {
					database.addRecentActivity( id, now );
				}
			}
			
			return null;
		}
	};
