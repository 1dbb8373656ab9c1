/*
 * Each constant has a fixed English label returned by getDisplay; the labels are not localized,
 * which matches the English-only screen.
 */
package com.velvadex.android.dal.workouts;

/**
 * How a run felt, picked on the finish screen (shown for English only) and sent with the workout.
 */
public enum RunRating {
	HAPPY("Happy with my run"),
	GOAL("Reached my goal"),
	KICK("Strong finish"),
	EASY("Easy run"),
	STRONG("Felt strong");

	private final String display;

	RunRating(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}
}
