package com.velvadex.android.workout;

/**
 * The later workout detail screen; only its graph types are used.
 */
public class WorkoutDetailFragment {

	public enum GraphType {
		SPEED, PACE
	}
}
