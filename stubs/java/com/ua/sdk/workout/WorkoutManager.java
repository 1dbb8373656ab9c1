// Stand-in for the maker's SDK WorkoutManager, the service's workouts, for the screens that inject it.
package com.ua.sdk.workout;

import javax.inject.Inject;

public class WorkoutManager {

    @Inject
    public WorkoutManager() {
    }

    /** A builder for a changed copy of the workout. */
    public WorkoutBuilder getWorkoutBuilderUpdate(Workout workout, boolean keepTimeSeries) {
        return new WorkoutBuilder(workout);
    }
}
