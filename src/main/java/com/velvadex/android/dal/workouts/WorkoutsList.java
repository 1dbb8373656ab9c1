/*
 * Holds one page of workouts together with the count reported for the full list. Gson fills it
 * from the "count" and "workouts" members, and WorkoutsListRetriever also builds it directly.
 */
package com.velvadex.android.dal.workouts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkoutsList {

	@SerializedName("count")
	private int workoutsCount;
	
	@SerializedName("workouts")
	private List<WorkoutInfo> workouts;
	
	public WorkoutsList(int workoutsCount, List<WorkoutInfo> workouts) {
		this.workoutsCount = workoutsCount;
		this.workouts = workouts;
	}
	
	public int getWorkoutsCount() {
		return workoutsCount;
	}
	
	public void setWorkoutsCount(int workoutsCount) {
		this.workoutsCount = workoutsCount;
	}
	
	public List<WorkoutInfo> getWorkouts() {
		return workouts;
	}
	
	public void setWorkouts(ArrayList<WorkoutInfo> workouts) {
		this.workouts = workouts;
	}
	
}
