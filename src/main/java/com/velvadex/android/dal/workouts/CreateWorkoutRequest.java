/*
 * Sends a workout's summary fields to the version 3.1 workouts API and parses the reply into a
 * CreateWorkoutResponse. doRequest copies each set field of the WorkoutInfo into a parameter and
 * adds two fixed flags. It then picks the create or the edit method depending on whether the
 * workout already has a server id.
 */
package com.velvadex.android.dal.workouts;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.dal.ServerRequest;

import org.apache.http.entity.StringEntity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

/**
 * Creates or edits a workout with a POST request, so the parameters, credentials included, travel
 * in the body and not in the URL.
 */
public class CreateWorkoutRequest extends ServerRequest<CreateWorkoutResponse>
{
	public static final String CREATE_WORKOUT_METHOD = "create_workout";
	public static final String EDIT_WORKOUT_METHOD = "edit_workout";
	
	private String user;
	private String password;
	/**
	 * May be null, and null is sent as not manual.
	 */
	private Boolean isManual;
	private WorkoutInfo workoutInfo;
	
	public CreateWorkoutRequest(String user, String password, Boolean isManual, WorkoutInfo workoutInfo) 
	{
		this.user = user;
		this.password = password;
		this.isManual = isManual;
		this.workoutInfo = workoutInfo;
	}

	public int doRequest() throws InvalidParameterException, UnsupportedEncodingException
	{
		MMFAPIParameters parameters = new MMFAPIParameters("json");
		parameters.put("u", user);
		parameters.put("p", password);
		// Only fields that are set become parameters, so a null field is left out instead of being
		// sent empty. workoutInfo must be non-null, since it is read without a check. The local id
		// goes out as workout_key.
		if(workoutInfo.getLocalId() != null)
		{
			parameters.put("workout_key", workoutInfo.getLocalId());
		}
		if(workoutInfo.getName() != null)
		{
			parameters.put("workout_description", workoutInfo.getName());
		}
		if(workoutInfo.getActivityTypeId() != null)
		{
			parameters.put("activity_type_id", workoutInfo.getActivityTypeId());
		}
		if(workoutInfo.getPrivacy() != null)
		{
			// Privacy, date and times are converted to their server forms through getId,
			// getServerDate and getServerTime.
			parameters.put("privacy_setting", workoutInfo.getPrivacy().getId());
		}
		if(workoutInfo.getDate() != null)
		{
			parameters.put("workout_date", workoutInfo.getDate().getServerDate());
		}
		if(workoutInfo.getStartTime() != null)
		{
			parameters.put("workout_start_time", workoutInfo.getStartTime().getServerTime());
		}
		if(workoutInfo.getEndTime() != null)
		{
			parameters.put("workout_end_time", workoutInfo.getEndTime().getServerTime());
		}
		if(workoutInfo.getAvgPace() != null)
		{
			parameters.put("avg_pace", workoutInfo.getAvgPace());
		}
		if(workoutInfo.getAvgSpeed() != null)
		{
			parameters.put("avg_speed", workoutInfo.getAvgSpeed());
		}
		if(workoutInfo.getCaloriesBurned() != null)
		{
			parameters.put("calories_burned", workoutInfo.getCaloriesBurned());
		}
		if(workoutInfo.getAvgHr() != null)
		{
			parameters.put("avg_hr", workoutInfo.getAvgHr());
		}
		if(workoutInfo.getMinHr() != null)
		{
			parameters.put("min_hr", workoutInfo.getMinHr());
		}
		if(workoutInfo.getMaxHr() != null)
		{
			parameters.put("max_hr", workoutInfo.getMaxHr());
		}
		if(workoutInfo.getDistance() != null)
		{
			parameters.put("distance", workoutInfo.getDistance());
		}
		if(workoutInfo.getTimeTaken() != null)
		{
			parameters.put("time_taken", workoutInfo.getTimeTaken());
		}
		if(workoutInfo.getRouteKey() != null)
		{
			parameters.put("route_key", workoutInfo.getRouteKey());
		}
		if(workoutInfo.getRepetitions() != null)
		{
			parameters.put("number_of_repetitions", workoutInfo.getRepetitions());
		}
		if(workoutInfo.getNotes() != null)
		{
			parameters.put("notes", workoutInfo.getNotes());
		}
		
		// noautotrack is always sent as true. is_manual is 1 only when isManual is non-null and
		// true, and 0 otherwise.
		parameters.put("noautotrack", true);
		parameters.put("is_manual", isManual != null && isManual ? 1 : 0);
		String url;
		
		// With no server workout id yet the workout is new and create_workout is called; otherwise
		// edit_workout is called.
		if(workoutInfo.getWorkoutId() == null)
		{
			url = MMFAPI.composeUrlByVersion("3.1", "workouts/", null, CREATE_WORKOUT_METHOD);
		} else {
			url = MMFAPI.composeUrlByVersion("3.1", "workouts/", null, EDIT_WORKOUT_METHOD);
		}
		return doPostRequest(url, new StringEntity(MMFAPI.composeParams(parameters.getParameters())));
	}

	@Override
	public CreateWorkoutResponse parseResponse(InputStream is)
	{
		return CreateWorkoutResponse.parseData(is);
	}

}
