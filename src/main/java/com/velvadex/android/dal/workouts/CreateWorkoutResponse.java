/*
 * Parses the reply to a create or edit workout call. Gson fills its data part from the workout_key
 * and workout_id fields, which are exposed through the two getters.
 */
package com.velvadex.android.dal.workouts;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;

public class CreateWorkoutResponse extends Response31<CreateWorkoutResponse.CreateWorkoutData>
{

	public static CreateWorkoutResponse parseData(InputStream is)
	{
		return Response31.fromJson(is, CreateWorkoutResponse.class);
		
	}
	
	public static class CreateWorkoutData
	{
		@SerializedName("workout_key")
		String workoutKey;
		
		@SerializedName("workout_id")
		Long workoutId;
		
		public String getWorkoutKey()
		{
			return workoutKey;
		}
		
		public Long getWorkoutId()
		{
			return workoutId;
		}
	}

}
