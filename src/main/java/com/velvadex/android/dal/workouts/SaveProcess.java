package com.velvadex.android.dal.workouts;

import android.content.Context;
import android.location.Location;

import com.velvadex.android.carepass.CarePass;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.routes.AssignPhotosRequest;
import com.velvadex.android.dal.routes.AssignPhotosResponse;
import com.velvadex.android.dal.routes.CreateRouteRequest;
import com.velvadex.android.dal.routes.CreateRouteResponse;
import com.velvadex.android.dal.workouts.SaveManager.Result;
import com.velvadex.android.dal.workouts.SaveManager.SaveResponse;
import com.velvadex.android.event.DataEventBus;
import com.velvadex.android.event.type.WorkoutInfoUpdatedEvent;
import com.velvadex.android.socialutils.SocialWorkoutPost;
import com.velvadex.android.sync.SyncRetryManager;
import com.velvadex.android.thread.NetworkThread;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Manages API calls required to save a workout to the server.  Several different calls may be made:
 * save route, add photos to route, save workout, save run rating, and then save time series
 */
class SaveProcess {

	/**
	 * Shared by every SaveProcess and guarded by locking on the list itself. It holds the local
	 * ids of workouts whose server save is running now, so one workout never has two saves going
	 * at once.
	 */
	private static List<Long> currentlySaving;

	/**
	 * The SaveProcess constructor
	 */
	public SaveProcess() {
		// Every construction makes sure the shared list exists. Until the first SaveProcess is
		// built, isCurrentlySaving returns false.
		initializeCurrentlySaving();
	}

	/**
	 * One time initialization of the currentlySaving list
	 */
	private static synchronized void initializeCurrentlySaving() {
		if (currentlySaving == null) {
			currentlySaving = new ArrayList<Long>();
		}
	}

	/**
	 * Returns true if the localId is currently being saved
	 * 
	 * @param localId The workout's local id
	 * @return true if the workout is currently being saved, false otherwise
	 */
	public static boolean isCurrentlySaving(Long localId) {
		boolean result = false;
		
		// A null list means no SaveProcess has been built yet, so no save can be in progress.
		if (currentlySaving != null) {
			synchronized (currentlySaving) {
				result = currentlySaving.contains(localId);

			}
		}
		
		return result;
	}

	/**
	 * Attempt to commit a workout to the server.
	 * 
	 * @param appContext The app context
	 * @param pendingSave The pending save information
	 * @return The SaveResponse from the save request
	 */
	public SaveResponse saveWorkout(Context appContext, PendingSave pendingSave) {
		SaveResponse response = null;
		boolean forceSyncSchedule = false;
		WorkoutInfo workoutInfo = pendingSave == null ? null : pendingSave.getWorkoutInfo();
		Long localId = workoutInfo == null ? null : workoutInfo.getLocalId();

		// The check and the add share one lock, so two threads cannot both pass for the same id. A
		// duplicate call returns ALREADY_IN_PROGRESS before the try, so it schedules no retry and
		// never clears the id of the save that is running.
		synchronized (currentlySaving) {
			if (currentlySaving.contains(localId)) {
				// we're currently saving this workout - don't save it again
				return new SaveResponse(workoutInfo, Result.ALREADY_IN_PROGRESS);
			}
			// add this workout info to the "currently saving" list so we don't try to save the same workout twice.  Will be removed in the finally block
			currentlySaving.add(localId);
		}

		// Once the id is added, every path out, including an exception, goes through the finally.
		// That removes the id, so a later attempt is not blocked forever.
		try {
			WorkoutDatabase dal = WorkoutDatabase.getInstance(appContext);

			if ((pendingSave != null) && (workoutInfo != null)) {
				// When offline, no request is made and the stored pending save is left as it was.
				// The finally then schedules a retry, because the response is not a success.
				if (!NetworkThread.isOnline(appContext)) {
					response = new SaveResponse(workoutInfo, Result.FAILED_NO_NETWORK);
				}
				else {
					response = saveWorkoutProcess(appContext, localId, pendingSave, workoutInfo, dal);
				}
			}
			else {
				response = new SaveResponse(workoutInfo, Result.FAILED_CAN_NOT_ADD_RECORD_TO_DATABASE);
			}
		}
		finally {
			// remove this workout info from "currently saving".  This is done here instead of in the function to avoid dealing with exceptions.
			synchronized (currentlySaving) {
				currentlySaving.remove(localId);
			}
			
			// A retry is scheduled for any outcome that is not a success, including a null
			// response left by an exception.
			if ((!forceSyncSchedule) && (response != null) && (response.isSuccess())) {
				// Do nothing
			}
			else {
				SyncRetryManager syncRetryManager = new SyncRetryManager();
				syncRetryManager.scheduleIfNecessary();
			}
		}
		
		return response;
	}

	/**
	 * Method that does the actual work
	 * 
	 * @param appContext The app context
	 * @param localId The workout's local id
	 * @param pendingSave The pending save information
	 * @param workoutInfo The WorkoutInfo object
	 * @param dal The WorkoutDatabase access
	 */
	protected SaveResponse saveWorkoutProcess(Context appContext, Long localId, PendingSave pendingSave, WorkoutInfo workoutInfo, WorkoutDatabase dal) {
		// UNKNOWN means that no step has failed so far. Each step runs only while the result is
		// still UNKNOWN, so the first failure stops the chain and failLocation records which step
		// it was.
		Result result = Result.UNKNOWN;
		FailureLocation failLocation = null;
		
		try {
			// A route id already on the pending save means the route step is skipped. saveRoute
			// stores that id, so a retry does not create the route again.
			boolean hasRoute = pendingSave.getRouteId() != null;
			
			if ((result == Result.UNKNOWN) && (!hasRoute)) {
				// 1. Save the route information
				result = saveRoute(localId, workoutInfo, pendingSave, dal);
				if (result != Result.UNKNOWN) failLocation = FailureLocation.CREATE_ROUTE;
			}
			
			// Photos need a route key. After a successful assign, savePhotos clears the photo
			// list, so a retry does not send them again.
			if ((result == Result.UNKNOWN) && (!Utils.isEmpty(pendingSave.getPhotoInfo())) && (!Utils.isEmpty(pendingSave.getRouteKey()))) {
				// 2. Add photos to the route
				result = savePhotos(localId, workoutInfo, pendingSave, dal);
				if (result != Result.UNKNOWN) failLocation = FailureLocation.ADD_PHOTOS_TO_ROUTE;
			}

			if (result == Result.UNKNOWN) {
				// 3. Save the actual workout information
				result = saveWorkout(workoutInfo, pendingSave, dal);
				if (result != Result.UNKNOWN) {
					failLocation = FailureLocation.CREATE_WORKOUT;
				}
				else if (CarePass.isConnected()) {
					sendToCarePass(appContext, localId, workoutInfo, pendingSave, dal);
				}
			}

			// A run rating failure is recorded as CREATE_WORKOUT because FailureLocation has no
			// separate value for it. The rating uses the workout id set in step 3.
			if (result == Result.UNKNOWN) {
				// 3.5 Send the run rating information, if any
				if (pendingSave.getRunRating() != null) {
					result = saveRating(appContext, pendingSave, workoutInfo, dal);
				}
				if (result != Result.UNKNOWN) {
					failLocation = FailureLocation.CREATE_WORKOUT;
				}
			}

			if (result == Result.UNKNOWN) {
				// 4. Save the time series information
				result = saveTimeSeries(localId, workoutInfo, pendingSave, dal);
				if (result != Result.UNKNOWN) failLocation = FailureLocation.ADD_TIME_SERIES;
			}
			
			
			// The social post happens only after every server step has succeeded.
			if ((result == Result.UNKNOWN) && SocialWorkoutPost.shouldDoSocialPost()) {
				// 5.  Fire off any social post
				SocialWorkoutPost workoutPost = new SocialWorkoutPost();
				workoutPost.checkSocialPostSave(workoutInfo);
			}


			// On full success the pending save and its time series are deleted. Nulling
			// pendingSave stops the finally from writing the deleted record back.
			if (result == Result.UNKNOWN) {
				// all steps succeeded.  Delete the pending save and time series information
				result = Result.SAVED;
				dal.deletePendingSave(pendingSave);
				dal.deleteTimeSeries(localId);
				pendingSave = null;
				
				WorkoutInfoUpdatedEvent event = new WorkoutInfoUpdatedEvent();
				event.setWorkoutInfo(workoutInfo);
				
				DataEventBus.getInstance().dispatch(event);				
			}
		}
		finally {
			// The workout info is written on every outcome, so ids gained by earlier steps, such
			// as the route key and workout id, survive a later failure.
			if (workoutInfo != null) {
				dal.updateWorkoutInfo(workoutInfo);
			}
			
			// The failed step and error id are stored with the pending save, so the stored record
			// shows where the save stopped.
			if (pendingSave != null) {
				// track what failed and update the database
				pendingSave.setFailure(failLocation == null ? PendingSave.DEFAULT_FAILURE_LOCATION : failLocation.getLocationId(), result.getErrorId());
				dal.savePendingSave(pendingSave);
			}
		}

		return new SaveResponse(workoutInfo, result);
	}

	/**
	 * Save the route information to the server
	 * 
	 * @param localId The workout's local id
	 * @param workoutInfo The WorkoutInfo object
	 * @param pendingSave The pending save information
	 * @param dal The WorkoutDatabase access
	 * @return The result of the save request
	 */
	protected Result saveRoute(Long localId, WorkoutInfo workoutInfo, PendingSave pendingSave, WorkoutDatabase dal) {
		Result result = Result.UNKNOWN;
		
		// 1. Save the route information
		List<TimeSeries> series = dal.getRoute(localId);
		List<Location> route = TimeSeries.convertTimeSeriesToLocations(series);
		// With no recorded locations, no request is made and the step counts as a success. No
		// route key is stored, so the photo step is skipped unless a key was already set.
		if ((route != null) && (route.size() > 0)) {
			try {
				CreateRouteRequest request = new CreateRouteRequest();
				request.doRequest(localId, pendingSave.getSaveUser(), pendingSave.getSavePassword(), workoutInfo.getRouteName(), workoutInfo.getPrivacy().getId(), workoutInfo.getDistance(), pendingSave.getRouteType(), route);
				CreateRouteResponse response = request.getHttpResponse();
				if ((response != null) && (request.getHttpStatus() == 200)) {
					// An HTTP 200 whose result status is -1 is still a server failure.
					if (response.getResultStatus() == -1) {
						result = Result.FAILED_SERVER_ERROR;
					}
					else {
						Integer rid = response.getData().getRouteId();
						String rkey = response.getData().getRouteKey();
						// A route the user already chose on the workout is kept. The pending save
						// always gets the new key and id, which the photo step reads.
						if (Utils.isEmpty(workoutInfo.getRouteKey())) {
							// set the route key in the workout information if it is currently null (ie the user didn't select a route)
							workoutInfo.setRouteId(rid);
							workoutInfo.setRouteKey(rkey);
							workoutInfo.setRouteName(workoutInfo.getName());
							dal.updateWorkoutInfo(workoutInfo);
						}
						pendingSave.setRouteInfo(rkey, rid);
						dal.savePendingSave(pendingSave);
					}
				}
				else {
					result = Result.FAILED_HTTP_ERROR;
				}
			} 
			catch (InvalidParameterException e) {
				MmfLogger.error("", e);
				result = Result.FAILED_EXCEPTION;
			} 
			catch (UnsupportedEncodingException e) {
				MmfLogger.error("", e);
				result = Result.FAILED_EXCEPTION;
			} 
			catch (Exception e) {
				MmfLogger.error("", e);
				result = Result.FAILED_EXCEPTION;
			}
		}

		return result;
	}

	/**
	 * Add a list of photos to the route (using the route key)
	 * 
	 * @param localId The workout's local id
	 * @param workoutInfo The WorkoutInfo object
	 * @param pendingSave The pending save information
	 * @param dal The WorkoutDatabase access
	 * @return The result of the save request
	 */
	protected Result savePhotos(Long localId, WorkoutInfo workoutInfo, PendingSave pendingSave, WorkoutDatabase dal) {
		Result result = Result.UNKNOWN;
		
		// 2. Add photos to the route
		try {
			AssignPhotosRequest request = new AssignPhotosRequest(pendingSave.getSaveUser(), pendingSave.getSavePassword(), pendingSave.getPhotoInfo(), pendingSave.getRouteKey());
			request.doRequest();
			AssignPhotosResponse response = request.getHttpResponse();
			if ((response != null) && (request.getHttpStatus() == 200)) {
				if (response.getResultStatus() == -1) {
					//TODO: Retry?  Toast?
					result = Result.FAILED_SERVER_ERROR;
				}
				else {
					// Clearing and saving the photo list marks this step done for any retry.
					pendingSave.setPhotoInfo(null);
					dal.savePendingSave(pendingSave);
				}
			}
			else {
				result = Result.FAILED_HTTP_ERROR;
			}
		} 
		catch (InvalidParameterException e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		} 
		catch (UnsupportedEncodingException e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		} 
		catch (Exception e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		}		

		return result;
	}

	/**
	 * Save the actual workout information to the server
	 * 
	 * @param workoutInfo The WorkoutInfo object
	 * @param pendingSave The pending save information
	 * @param dal The WorkoutDatabase access
	 * @return The result of the save request
	 */
	protected Result saveWorkout(WorkoutInfo workoutInfo, PendingSave pendingSave, WorkoutDatabase dal) {
		Result result = Result.UNKNOWN;
		
		// 3. Save the actual workout information
		try {
			CreateWorkoutRequest request = new CreateWorkoutRequest(pendingSave.getSaveUser(), pendingSave.getSavePassword(), pendingSave.getManual(), workoutInfo);
			request.doRequest();
			CreateWorkoutResponse response = request.getHttpResponse();
			if ((response != null) && (request.getHttpStatus() == 200)) {
				if (response.getResultStatus() == -1) {
					//TODO: Retry?  Toast?
					result = Result.FAILED_SERVER_ERROR;
				}
				else {
					// The workout id is persisted right away because the rating and time series
					// requests send it.
					Long workoutId = response.getData().getWorkoutId();
					workoutInfo.setWorkoutId(workoutId);
					workoutInfo.setServerCreateDate(new Date());
					dal.updateWorkoutInfo(workoutInfo);
				}
			}
			else {
				result = Result.FAILED_HTTP_ERROR;
			}
		} 
		catch (InvalidParameterException e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		} 
		catch (UnsupportedEncodingException e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		} 
		catch (Exception e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		}

		return result;
	}
	
	/**
	 * Only an exception from the request becomes a failure. Otherwise the result stays UNKNOWN,
	 * which the caller treats as success.
	 */
	public Result saveRating(Context appContext, PendingSave pendingSave, WorkoutInfo workoutInfo, WorkoutDatabase dal) {
		Result result = Result.UNKNOWN;
		// Save the run rating information

		CreateRunRatingRequest createRunRatingRequest = new CreateRunRatingRequest(pendingSave.getSaveUser(),
				pendingSave.getSavePassword(), workoutInfo.getWorkoutId(), pendingSave.getRunRating());
		try {
			createRunRatingRequest.doRequest();
		} 
		catch (Exception e) {
			MmfLogger.error("Run rating server request failed", e);
			result = Result.FAILED_EXCEPTION;
		}
		
		return result;
	}
	
	/**
	 * Send pertinent data to CarePass if they have that product
	 * 
	 * @param appContext The app context
	 * @param localId The workout's local id
	 * @param workoutInfo The WorkoutInfo object
	 * @param pendingSave The pending save information
	 * @param dal The WorkoutDatabase access
	 */
	protected void sendToCarePass(Context appContext, Long localId, WorkoutInfo workoutInfo, PendingSave pendingSave, WorkoutDatabase dal) {
		if (CarePass.isConnected()) {
			// Missing values fall back to 0, or to the current time for the start. For example, a
			// null calorie count is sent as 0.
			int activityType = (workoutInfo.getActivityTypeId() != null) ?
					workoutInfo.getActivityTypeId() : 0;
			DateTime dateTime = workoutInfo.getStartTime() != null ?
					workoutInfo.getStartTime() : new DateTime(System.currentTimeMillis());
			int durationSec = workoutInfo.getTimeTaken() != null ? workoutInfo.getTimeTaken() : 0;
			float distanceMeters = workoutInfo.getDistanceMeters() != null ? workoutInfo.getDistanceMeters().floatValue() : 0.0F;
			int calories = workoutInfo.getCaloriesBurned() != null ? workoutInfo.getCaloriesBurned().intValue() : 0;
			CarePass.postWorkout(
					appContext,
					activityType,
					workoutInfo.getName(),
					dateTime,
					durationSec,
					distanceMeters,
					calories,
					CarePass.getDefaultListener(appContext));		
		}
	}
	

	/**
	 * Save the time series information to the server
	 * 
	 * @param localId The workout's local id
	 * @param workoutInfo The WorkoutInfo object
	 * @param pendingSave The pending save information
	 * @param dal The WorkoutDatabase access
	 * @return The result of the save request
	 */
	protected Result saveTimeSeries(Long localId, WorkoutInfo workoutInfo, PendingSave pendingSave, WorkoutDatabase dal) {
		Result result = Result.UNKNOWN;
		
		// 4. Save the time series information
		try {
			List<TimeSeries> list = dal.getTimeSeries(localId);
			// A null or empty series makes no request and leaves the result UNKNOWN, so the step
			// counts as a success.
			if ((list != null) && (list.size() > 0)) {
				// A null start time throws here. The generic catch turns that into
				// FAILED_EXCEPTION.
				CreateTimeSeriesRequest request = new CreateTimeSeriesRequest(pendingSave.getSaveUser(), pendingSave.getSavePassword(), workoutInfo.getWorkoutId(), workoutInfo.getStartTime().getTimeInMillis(), workoutInfo.getDistance(), list);
				request.doRequest();
				CreateTimeSeriesResponse response = request.getHttpResponse();
				if ((response != null) && (request.getHttpStatus() == 200)) {
					if (response.getResultStatus() == -1) {
						//TODO: Retry?  Toast?
						result = Result.FAILED_SERVER_ERROR;
					}
				}
				else {
					result = Result.FAILED_HTTP_ERROR;
				}
			}
		} 
		catch (InvalidParameterException e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		} 
		catch (UnsupportedEncodingException e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		} 
		catch (Exception e) {
			MmfLogger.error("", e);
			result = Result.FAILED_EXCEPTION;
		}

		return result;
	}

	/**
	 * Enum for different locations where our save might fail
	 */
	private enum FailureLocation {
		/**
		 * These ids are stored in pending save records through setFailure, so changing a value
		 * changes the meaning of records already stored.
		 */
		CREATE_ROUTE(1),
		ADD_PHOTOS_TO_ROUTE(2),
		CREATE_WORKOUT(3),
		ADD_TIME_SERIES(4);
		
		private int locationId;
		
		FailureLocation(int locationId) {
			this.locationId = locationId;
		}
		
		public int getLocationId() {
			return this.locationId;
		}
	}
}
