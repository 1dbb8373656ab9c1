/*
 * Fetches one workout's details by id, reading the local workout database first and falling back
 * to a GET on the workouts endpoint. retrieveData chooses the source, and getWorkoutInfoFromServer
 * builds the URL and parses the reply through WorkoutInfoServerRequest, WorkoutInfoWrapper and
 * GetWorkoutGson. Any server result is written back to the database so a later call can be served
 * locally. The constructor initializes WorkoutDatabase before getInstance is used.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

class WorkoutInfoRetriever extends Retriever<Long, WorkoutInfo, WorkoutManager.WorkoutInfoCallback> {

	public static final String GET_WORKOUT_METHOD = "get_workout";
	
	public WorkoutInfoRetriever(Context context) {
		WorkoutDatabase.init(context);
	}
	
	/**
	 * When force refresh is set, the database read is skipped and the server is always asked. A
	 * null from both sources yields null, and nothing is saved.
	 */
	protected WorkoutInfo retrieveData(Long workoutId) {
		WorkoutInfo response = null;
		
		if(!getForceRefresh()) {
			response = getWorkoutInfoFromDatabase(workoutId);
		}
		if(response == null) {
			response = getWorkoutInfoFromServer(workoutId);
			if(response != null) {
				saveWorkoutInfoToDatabase(response);
			}
		}
		
		return response;
	}
	
	protected WorkoutInfo getWorkoutInfoFromDatabase(Long workoutId) {
		WorkoutInfo response = null;
		WorkoutDatabase database = WorkoutDatabase.getInstance();
		if(database != null) {
			response = database.getWorkoutInfoByWorkoutId(workoutId);
		}
		return response;
	}
	
	protected WorkoutInfo getWorkoutInfoFromServer(Long workoutId) {
		WorkoutInfo response = null;

		try {
			MMFAPIParameters apiParams = new MMFAPIParameters((MMFAPIParameters)null);
			apiParams.put("workout_id", workoutId);
			String url = MMFAPI.composeUrl("workouts/", GET_WORKOUT_METHOD, apiParams.getParameters());
			
			WorkoutInfoServerRequest serverRequest = new WorkoutInfoServerRequest();
			serverRequest.doGetRequest(url);
			
			// The HTTP status is recorded even when the body is missing, so callers can tell a
			// failed fetch from an empty reply.
			setStatus(serverRequest.getHttpStatus());
			if(serverRequest.getHttpResponse() != null && serverRequest.getHttpResponse().getData() != null) {
				response = serverRequest.getHttpResponse().getData().getWorkoutInfo();
				// The raw create date is passed through setServerCreateDate only when present; a
				// null raw value leaves the parsed field untouched.
				if(response.getServerCreateDateRaw() != null) {
					response.setServerCreateDate(response.getServerCreateDateRaw());
				}
			}
		}
		catch(InvalidParameterException | UnsupportedEncodingException e) {
			// A bad parameter or URL-encoding failure is reported as status 400, and the method
			// returns null.
			setStatus(400);
		}
		
		return response;
	}
	
	protected void saveWorkoutInfoToDatabase(WorkoutInfo workoutInfo) {
		WorkoutDatabase database = WorkoutDatabase.getInstance();
		if(database != null) {
			database.saveWorkoutInfo(workoutInfo);
		}
	}
	
	
	// Inner Classes
	
	protected static class WorkoutInfoWrapper extends Response31<GetWorkoutGson> {
		public static WorkoutInfoWrapper parseData(InputStream data) {
			return WorkoutInfoWrapper.fromJson(data, WorkoutInfoWrapper.class);
		}
	}
	
	protected static class WorkoutInfoServerRequest extends ServerRequest<WorkoutInfoWrapper> {
		@Override
		public WorkoutInfoWrapper parseResponse(InputStream data) {
			return WorkoutInfoWrapper.parseData(data);
		}
	}
	
	/**
	 * Maps the "workout" member of the reply's data object onto a WorkoutInfo.
	 */
	protected static class GetWorkoutGson {
		@SerializedName("workout")
		private WorkoutInfo workout;
		
		public WorkoutInfo getWorkoutInfo() {
			return workout;
		}
	}

}
