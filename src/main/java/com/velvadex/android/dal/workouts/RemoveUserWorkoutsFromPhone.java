/*
 * Background task that deletes from the workout database every workout info that has already been
 * saved to the server.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.os.AsyncTask;

class RemoveUserWorkoutsFromPhone extends AsyncTask<Void, Void, Void> {

    public RemoveUserWorkoutsFromPhone(Context context) {
        // init is given the context before the task runs, so doInBackground can use getInstance
        // without one.
        WorkoutDatabase.init(context);
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        WorkoutDatabase workoutDatabase = WorkoutDatabase.getInstance();
        workoutDatabase.deleteAllWorkoutInfoIsServerSaved();
        return null;
    }

}
