/*
 * An AbstractEvent wrapping one Workout, set in the constructor and returned as is; the Workout
 * object is shared, not copied.
 */
package com.velvadex.android.event.type;

import com.ua.sdk.workout.Workout;

/**
 * Posted when a workout has changed, with its new state.
 */
public class WorkoutUpdatedEvent extends AbstractEvent {

	private final Workout workout;

	public WorkoutUpdatedEvent(Workout workout) {
		this.workout = workout;
	}

	public Workout getWorkout() {
		return workout;
	}
}
