/*
 * Deletes a workout on the server and, once the server confirms, removes its local copy.
 * retrieveData sends a GET to delete_workout with the workout id and parses the JSON reply through
 * the nested wrapper types. On status 1 it deletes any pending save and then the WorkoutInfo from
 * WorkoutDatabase. The HTTP status is recorded through setStatus either way. The constructor
 * initialises WorkoutDatabase with the context, and retrieveData later fetches it with the
 * no-argument getInstance, skipping local cleanup if that returns null.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.dal.GsonFactory;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.List;

class DeleteWorkoutInfo extends Retriever<WorkoutInfo, Boolean, WorkoutManager.DeleteWorkoutCallback>
{
	private static final String DELETE_WORKOUT_METHOD = "delete_workout";

	public DeleteWorkoutInfo(Context c)
	{				
		WorkoutDatabase.init(c);
	}

	@Override
	protected Boolean retrieveData(WorkoutInfo workoutInfo)
	{
		// Stays false unless the server reports status 1, so a missing reply or a null result also
		// returns false.
		Boolean response = false;
		try{
			MMFAPIParameters parameters = new MMFAPIParameters(null);
			parameters.put("workout_id", workoutInfo.getWorkoutId());
			String url = MMFAPI.composeUrl("workouts/", DELETE_WORKOUT_METHOD, parameters.getParameters());
			DeleteWorkoutInfoServerRequest request = new DeleteWorkoutInfoServerRequest();
			request.doGetRequest(url);
			if (request.hasHttpResponse())
			{
				DeleteWorkout result = request.getHttpResponse().getResult();
				Integer success = result == null ? null : result.getStatus();
				if (success != null &&
					success == 1)
				{ 					
					response = true;
					
					
					// Local rows are removed only after the server confirms, and the pending save
					// is removed before the WorkoutInfo it refers to.
					WorkoutDatabase database = WorkoutDatabase.getInstance();
					if(database != null)
					{
						PendingSave pendingSave = database.getPendingSaveByWorkoutInfo(workoutInfo);
						if(pendingSave != null)
						{
							database.deletePendingSave(pendingSave);
						}
						database.deleteWorkoutInfo(workoutInfo);
					}

				}
			}
			setStatus(request.getHttpStatus());
		} catch (InvalidParameterException | UnsupportedEncodingException e) {
			// Failures to build the URL are recorded as status 400.
			setStatus(400);
		} 
		
		return response;
	}

	/**
	 * Top-level JSON shape of the reply: a result object holding the status code and any error
	 * strings.
	 */
	protected static class DeleteWorkoutWrapper
	{
		@SerializedName("result")
		private DeleteWorkout result;

		public DeleteWorkout getResult()
		{
			return result;
		}
		
		/**
		 * Parses the results of the delete workout request
		 * @param is
		 * @return The results of the delete workout request
		 */
		public static DeleteWorkoutWrapper parseData(InputStream is)
		{
			Reader reader = new InputStreamReader(is);
			Gson gson = GsonFactory.getInstance();	
			return gson.fromJson(reader, DeleteWorkoutWrapper.class);
		}
	
	}
	
	protected static class DeleteWorkout
	{
		@SerializedName("status")
		Integer status;

		@SerializedName("errors")
		List<String> errors;

		public Integer getStatus()
		{
			return status;
		}

		public List<String> getErrors() 
		{
			return errors;
		}

	}
	
	/**
	 * The request's only job is to parse the body through DeleteWorkoutWrapper.parseData.
	 */
	protected static class DeleteWorkoutInfoServerRequest extends ServerRequest<DeleteWorkoutWrapper>
	{
		@Override
		public DeleteWorkoutWrapper parseResponse(InputStream is)
		{
			return DeleteWorkoutWrapper.parseData(is);
		}
	}
	
}
