package com.velvadex.android.workout;

/**
 * Posted on the EventBus when a workout screen's model has loaded, or failed to.
 */
public class WorkoutLoadedEvent {

	private final WorkoutModel model;
	private final Exception error;

	public WorkoutLoadedEvent(WorkoutModel model, Exception error) {
		this.model = model;
		this.error = error;
	}

	public WorkoutModel getModel() {
		return model;
	}

	public Exception getError() {
		return error;
	}
}
