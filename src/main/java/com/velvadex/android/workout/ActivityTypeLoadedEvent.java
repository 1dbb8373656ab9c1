package com.velvadex.android.workout;

/**
 * Posted on the EventBus when a workout screen's activity type has loaded, or failed to.
 */
public class ActivityTypeLoadedEvent extends WorkoutLoadedEvent {

	public ActivityTypeLoadedEvent(WorkoutModel model, Exception error) {
		super(model, error);
	}
}
