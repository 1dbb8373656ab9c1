/*
 * An AbstractEvent built without arguments; its WorkoutInfo stays null until setWorkoutInfo
 * supplies it.
 */
package com.velvadex.android.event.type;

import com.velvadex.android.dal.workouts.WorkoutInfo;

/**
 * Dispatched on the DataEventBus when a workout has been saved to the server.
 */
public class WorkoutInfoUpdatedEvent extends AbstractEvent {

	private WorkoutInfo workoutInfo;

	public void setWorkoutInfo(WorkoutInfo workoutInfo) {
		this.workoutInfo = workoutInfo;
	}
}
